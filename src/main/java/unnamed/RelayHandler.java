/*
 * Each accepted client socket gets its own daemon thread. readHead reads the request head up to
 * the blank line, and the method in the first line picks openTunnel or openRequest, either of
 * which returns the upstream socket. A second daemon thread copies client to upstream while this
 * thread copies upstream to client. Any exception ends the handler silently, and the
 * try-with-resources blocks close both sockets.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;

// One client of the tethering proxy: a CONNECT request opens a tunnel, any other request is sent
// on to the host of its absolute URL; then bytes are copied both ways until either side closes.
public class RelayHandler extends Thread {
    public final Socket client;

    public RelayHandler(Socket client) {
        this.client = client;
        // A daemon thread does not keep the process alive while a client connection stays open.
        setDaemon(true);
    }

    @Override
    public void run() {
        try (Socket in = client) {
            InputStream fromClient = in.getInputStream();
            String head = readHead(fromClient);
            // Splitting on spaces turns "CONNECT host:443 HTTP/1.1" into method, target and
            // version. A head with no CRLF makes indexOf return -1, so substring throws and the
            // handler ends.
            String[] requestLine = head.substring(0, head.indexOf("\r\n")).split(" ");
            try (Socket target = requestLine[0].equals("CONNECT") ? openTunnel(requestLine[1], in) : openRequest(requestLine, head)) {
                Thread upstream = new Thread(() -> copy(fromClient, target));
                upstream.setDaemon(true);
                upstream.start();
                // When upstream reaches end of stream, both try blocks close their sockets, which
                // makes the other thread's read fail and end quietly.
                copy(target.getInputStream(), in);
            }
        } catch (Exception ignored) {
        }
    }

    public static Socket openTunnel(String hostPort, Socket client) throws IOException {
        // A target with no colon gives -1 here, so substring throws and the client gets no reply.
        int colon = hostPort.lastIndexOf(':');
        Socket target = new Socket(hostPort.substring(0, colon), Integer.parseInt(hostPort.substring(colon + 1)));
        // The 200 reply is sent only after the upstream connect has succeeded; a failed connect
        // throws before the client hears anything.
        client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        return target;
    }

    // Sends the request on with its origin-form path, the rest of the head unchanged.
    public static Socket openRequest(String[] requestLine, String head) throws Exception {
        URI uri = new URI(requestLine[1]);
        // A URL without an explicit port reports -1, so port 80 is used.
        Socket target = new Socket(uri.getHost(), uri.getPort() == -1 ? 80 : uri.getPort());
        String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
        if (uri.getRawQuery() != null) path += "?" + uri.getRawQuery();
        // rest starts at the first CRLF, so every header line and the closing blank line are kept.
        // Any request body is still unread in the client stream, and the upstream copy thread
        // forwards it.
        String rest = head.substring(head.indexOf("\r\n"));
        target.getOutputStream().write((requestLine[0] + " " + path + " " + requestLine[2] + rest).getBytes(StandardCharsets.ISO_8859_1));
        return target;
    }

    public static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b;
        // Reading one byte at a time consumes nothing past the head, so the body stays in the
        // stream for copy.
        while ((b = in.read()) != -1) {
            head.write(b);
            byte[] bytes = head.toByteArray();
            int n = bytes.length;
            // Stops right after CRLF CRLF; at end of stream the partial head read so far is
            // returned.
            if (n >= 4 && bytes[n - 4] == '\r' && bytes[n - 3] == '\n' && bytes[n - 2] == '\r' && bytes[n - 1] == '\n') break;
        }
        // ISO-8859-1 maps each byte to exactly one char, so string indexes match byte offsets.
        return head.toString("ISO-8859-1");
    }

    public static void copy(InputStream in, Socket to) {
        try {
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                // Flushing each chunk passes interactive traffic on at once rather than holding it
                // in a buffer.
                out.flush();
            }
            // Half-closes the destination so its peer sees end of stream while the other direction
            // can still carry data.
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
    }
}
