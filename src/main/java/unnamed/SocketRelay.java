/*
 * Copies bytes in one direction between two sockets on its own thread. startRelay pairs a
 * client-to-server relay with a server-to-client relay, both sharing the two buffer-size strings.
 * In the server-to-client direction, a chunk that starts with a status line has its code stored in
 * the static lastStatusCode. A non-200 code makes the relay send a locally built reply instead of
 * forwarding the chunk. When reading ends or fails, both sockets are closed so the partner relay
 * stops as well.
 */
package unnamed;

import app.pridevex.vpncore.toofansshvpn.service.PrideVexService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class SocketRelay extends Thread {

	/**
	 * Leaves both sockets null, so run reaches its outer catch without relaying anything.
	 */
	public SocketRelay() {
		
	}

	public Socket inSocket, outSocket;
	public boolean fromClient;

	/**
	 * Shared by every relay; holds whichever status code a server-side relay parsed most recently.
	 */
	public static int lastStatusCode;

	public String clientBufferSize = StringDecoder.decode("", ""), serverBufferSize = StringDecoder.decode("", "");
	public VpnSettings settings;

	public static void startRelay(Socket clientSocket, Socket serverSocket, String clientBufferSize, String serverBufferSize, PrideVexService prideVexService) {
		new SocketRelay(clientSocket, serverSocket, true, clientBufferSize, serverBufferSize, prideVexService).start();
		new SocketRelay(serverSocket, clientSocket, false, clientBufferSize, serverBufferSize, prideVexService).start();
	}

	public final void logLine(String line) {
		AppLog.info(line);
	}

	public void interrupt() {
		try {
			if (inSocket != null) {
				inSocket.close();
				inSocket = null;
			}
			if (outSocket != null) {
				outSocket.close();
				outSocket = null;
			}
		} catch (IOException e) {
		}
		super.interrupt();
	}

	public final void run() {
		// A size string that is not a number throws here, outside the try, and ends the thread.
		byte[] buffer = new byte[Integer.parseInt(fromClient ? clientBufferSize : serverBufferSize)];
		try {
			int byteCount;
			byte[] outData;
			InputStream inStream = inSocket.getInputStream();
			OutputStream outStream = outSocket.getOutputStream();
			while ((byteCount = inStream.read(buffer)) != -1) {
				try {
					outData = buffer;
					// Decoded only for inspection; the raw buffer is what gets forwarded.
					String s = new String(buffer, 0, byteCount);

					// inspect the status line of responses and answer failures locally
					if (!fromClient) {
						// Only the first chunk of a read is checked, so a status line split across
						// two reads goes unnoticed.
						final String[] split = s.split("\r\n");
						if (split[0].startsWith(StringDecoder.decode("", ""))) {
							// In a line such as "HTTP/1.1 407 x", indexes 9 to 11 hold "407". A
							// line shorter than 12 characters throws, and the catch below closes
							// both sockets.
							final int statusCode = Integer.parseInt(split[0].substring(9, 12));
							lastStatusCode = statusCode;
							logLine(split[0]);
							if (statusCode != 200) {
								logLine(StringDecoder.decode("", ""));
								// The line's first token selects which of the two local replies is
								// sent.
								if (split[0].split(" ")[0].equals(StringDecoder.decode("", ""))) {
									String proxyTestBody = StringDecoder.decode("", "");
									outData = proxyTestBody.getBytes();
									outStream.write(outData);
									outStream.flush();
									logLine(split[0].split(" ")[0] + StringDecoder.decode("", ""));
								}
								else {
									outData = StringDecoder.decode("", "").getBytes();
									outStream.write(outData);
									outStream.flush();
									logLine(split[0].split(" ")[0] + StringDecoder.decode("", ""));
								}
								// Skips forwarding the original chunk.
								continue;
							}
						}
					}

					// Writes only the bytes just read, not the whole buffer.
					outStream.write(outData, 0, byteCount);
					outStream.flush();
				} catch (Exception e) {
					if (inSocket != null)
						inSocket.close();
					if (outSocket != null)
						outSocket.close();
					break;
				} catch (Throwable t) {
					try {
						if (inSocket != null)
							inSocket.close();
						if (outSocket != null)
							outSocket.close();
					} catch (IOException e) {
					}
				}
			}
			// one side has closed: close both, so that the partner relay's read ends too
			if (inSocket != null)
				inSocket.close();
			if (outSocket != null)
				outSocket.close();
		} catch (Exception e2) {
		}
	}

	public SocketRelay(Socket inSocket, Socket outSocket, boolean fromClient, String clientBufferSize, String serverBufferSize, PrideVexService prideVexService) {
		this.inSocket = inSocket;
		this.outSocket = outSocket;
		this.fromClient = fromClient;
		this.clientBufferSize = clientBufferSize;
		this.serverBufferSize = serverBufferSize;
		this.settings = VpnSettings.getInstance(prideVexService);
	}
	
}
