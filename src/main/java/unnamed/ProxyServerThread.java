/*
 * Each thread runs once: it reads host and port from VpnSettings, connects a plain socket with a
 * 15 second timeout, starts TLS over it and reads until end of stream or interruption. Both
 * sockets are static fields, so closeSockets and interrupt act on whichever connection was opened
 * last. The finally block always closes both sockets, and stopCallback runs only if the thread was
 * not interrupted, so an outside interrupt() ends the tunnel without calling it.
 */
package unnamed;

import app.pridevex.vpncore.toofansshvpn.service.PrideVexService;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;

// Opens the TLS tunnel to the configured host:port and holds it; when it cannot be opened or
// closes, the stop callback runs unless the thread was interrupted first.
public class ProxyServerThread extends Thread {
    public static Socket plainSocket;
    public static SSLSocket sslSocket;

    public final PrideVexService service;
    public final Runnable stopCallback;

    public ProxyServerThread(PrideVexService service, Runnable stopCallback) {
        this.service = service;
        this.stopCallback = stopCallback;
    }

    @Override
    public void run() {
        try {
            String[] target = VpnSettings.getInstance(service).getHostPortParts();
            // A non-numeric port throws NumberFormatException, which the catch logs like any
            // connection error before the finally block runs.
            int port = Integer.parseInt(target[1]);
            plainSocket = new Socket();
            plainSocket.connect(new InetSocketAddress(target[0], port), 15000);
            new TrustAllSocketFactory().createSocket(plainSocket, target[0], port, true);
            sslSocket.startHandshake();
            InputStream in = sslSocket.getInputStream();
            byte[] buffer = new byte[4096];
            // Incoming data is discarded; the loop only keeps the connection open and notices when
            // the stream ends.
            while (!isInterrupted() && in.read(buffer) != -1) {
            }
        } catch (Exception e) {
            AppLog.error(String.valueOf(e.getMessage()));
        } finally {
            closeSockets();
            if (!isInterrupted()) stopCallback.run();
        }
    }

    public static void closeSockets() {
        // Closes the TLS socket before the plain one; null entries and close errors are skipped so
        // that both closes are always attempted.
        for (Socket socket : new Socket[]{sslSocket, plainSocket}) {
            try {
                if (socket != null) socket.close();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void interrupt() {
        // Closing the sockets unblocks a pending socket read, which setting the interrupt flag
        // alone would not stop; the flag set first keeps run from calling stopCallback.
        super.interrupt();
        closeSockets();
    }
}
