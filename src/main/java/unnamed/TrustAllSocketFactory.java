/*
 * Creates TLS sockets layered over ProxyServerThread.plainSocket and stores each one in the static
 * ProxyServerThread.sslSocket, which the two connecting createSocket overloads then return.
 * connect sets the enabled protocols from a decoded setting and attaches a HandshakeLogger. Once
 * the handshake completes, the logger writes the protocol, masked host, port and cipher suite to
 * AppLog. ProxyServerThread.plainSocket must be set before createSocket is called, and the shared
 * static field holds only the most recent socket. The overloads taking only addresses return null.
 */
package unnamed;

import app.pridevex.vpncore.toofansshvpn.utils.FileUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class TrustAllSocketFactory extends SSLSocketFactory {
    /**
     * Field initialisers run before the constructor body, so the context exists when the
     * constructor calls init. The getInstance exception is covered by the constructor's throws
     * clause.
     */
    public final SSLContext sslContext = SSLContext.getInstance(StringDecoder.decode("", ""));

    public class HandshakeLogger implements HandshakeCompletedListener {
        public final String host;
        public final int port;
        public final SSLSocket socket;

        public HandshakeLogger(String host, int port, SSLSocket socket) {
            this.host = host;
            this.port = port;
            this.socket = socket;
        }

        /**
         * Called by the socket once its handshake finishes. The host is masked with
         * FileUtils.repeatPerCharacter before logging.
         */
        public void handshakeCompleted(HandshakeCompletedEvent event) {
            AppLog.info(StringDecoder.decode("", ""));
            AppLog.info(new StringBuffer().append(StringDecoder.decode("", "")).append(event.getSession().getProtocol()).append(StringDecoder.decode("", "")).append(FileUtils.repeatPerCharacter(host)).append(StringDecoder.decode("", "")).append(port).append(StringDecoder.decode("", "")).append(event.getCipherSuite()).append(StringDecoder.decode("", "")).toString());
            AppLog.info(StringDecoder.decode("", "") + event.getSession().getCipherSuite());
            AppLog.info(StringDecoder.decode("", "") + event.getSession().getProtocol());

            AppLog.info(StringDecoder.decode("", ""));
        }
    }

    // Accepts any client and server certificate
    public class TrustAllManager implements X509TrustManager {
        public TrustAllManager() {
        }

        public void checkClientTrusted(X509Certificate[] certs, String authType) {

        }

        public void checkServerTrusted(X509Certificate[] certs, String authType) {

        }

        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }
    }

    public TrustAllSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        sslContext.init(null, null, new SecureRandom());
    }

    /**
     * Builds the TLS layer over the shared plain socket, chooses its protocols and registers the
     * logger. The handshake itself starts later, on the socket's first I/O or an explicit
     * startHandshake.
     */
    public final void connect(String host, int port, boolean autoClose) throws IOException {
        SSLSocketFactory factory = sslContext.getSocketFactory();
        ProxyServerThread.sslSocket = (SSLSocket) factory.createSocket(ProxyServerThread.plainSocket, host, port, autoClose);

        Set<String> set = new LinkedHashSet<>();

        // The setting is a decoded constant, so it is fixed in the code. Two values keep every
        // protocol the socket enables by default; any other value enables only that one name.
        String tlsSetting = StringDecoder.decode("", "");

        if (tlsSetting.equals(StringDecoder.decode("", "")) || tlsSetting.equals(StringDecoder.decode("", ""))) {
            Collections.addAll(set, ProxyServerThread.sslSocket.getEnabledProtocols());
        } else {
            set.add(tlsSetting);
        }

        // A name the socket does not support makes setEnabledProtocols throw
        // IllegalArgumentException.
        ProxyServerThread.sslSocket.setEnabledProtocols(set.toArray(new String[set.size()]));

        ProxyServerThread.sslSocket.addHandshakeCompletedListener(new HandshakeLogger(host, port, ProxyServerThread.sslSocket));
    }

    public Socket createSocket(String host, int port) throws IOException {
        connect(host, port, true);

        return ProxyServerThread.sslSocket;
    }

    /**
     * Both suite lists are empty; connect never sets suites, so sockets keep the context's
     * defaults.
     */
    public String[] getDefaultCipherSuites() {
        return new String[0];
    }

    public String[] getSupportedCipherSuites() {
        return new String[0];
    }

    /**
     * Returns null without creating a socket; callers must use the host-and-port or layered
     * overloads.
     */
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) {
        return null;
    }

    public Socket createSocket(InetAddress host, int port) {
        return null;
    }

    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) {
        return null;
    }

    /**
     * The plainSocket argument is not used; the TLS layer is always built over
     * ProxyServerThread.plainSocket.
     */
    public Socket createSocket(Socket plainSocket, String host, int port, boolean autoClose) throws IOException {
        connect(host, port, autoClose);

        return ProxyServerThread.sslSocket;
    }
}
