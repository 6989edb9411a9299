/*
 * Wraps the socket factory of an SSLContext obtained for a decoded protocol name and initialised
 * with the platform's default key and trust managers. Every SSLSocket it creates is limited to
 * three decoded protocol versions. Each createSocket overload delegates and then passes the result
 * through enableTls, while the cipher suite queries go straight to the delegate.
 */
package unnamed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SSLSocketFactory {
    public SSLSocketFactory delegate;

    public TlsSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext sslContext = SSLContext.getInstance(StringDecoder.decode("", ""));
        sslContext.init(null, null, new SecureRandom());
        delegate = sslContext.getSocketFactory();
    }

    /**
     * Null and non-SSL sockets pass through unchanged. The names must be supported by the socket,
     * or setEnabledProtocols throws IllegalArgumentException.
     */
    public final Socket enableTls(Socket socket) {
        if ((socket != null) && (socket instanceof SSLSocket)) {
            ((SSLSocket) socket).setEnabledProtocols(new String[] {
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")
            });
        }

        return socket;
    }

    public Socket createSocket() throws IOException {
        // The unconnected socket gets its protocols before any handshake can start.
        return enableTls(delegate.createSocket());
    }

    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    public Socket createSocket(String host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTls(delegate.createSocket(host, port, localHost, localPort));
    }

    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls(delegate.createSocket(address, port, localAddress, localPort));
    }

    /**
     * Layers TLS over an existing connected socket; autoClose decides whether closing the TLS
     * socket also closes plainSocket.
     */
    public Socket createSocket(Socket plainSocket, String host, int port, boolean autoClose) throws IOException {
        return enableTls(delegate.createSocket(plainSocket, host, port, autoClose));
    }
}
