/*
 * Opens a TCP connection to an HTTP proxy, optionally replaces it with a TLS socket toward the
 * target host, writes a tunnel request and, unless tunnelOnly is set, reads the proxy's status
 * line before returning the socket, acting as trilead's ProxyData. openConnection is the entry
 * point: it stores the socket in the socket field, calls connectSsl when sniHost is set, and calls
 * buildConnectRequest for the request text. That text is either the custom payload formatted by
 * TunnelUtils or a request built here with optional Base64 credentials. HandshakeLogger reports
 * the negotiated TLS session through log, and close acts only on whichever socket openConnection
 * last stored.
 */
package unnamed;

import app.pridevex.vpncore.toofansshvpn.core.vpnutils.TunnelUtils;
import app.pridevex.vpncore.toofansshvpn.service.PrideVexService;
import app.pridevex.vpncore.toofansshvpn.service.VPNTunnelService;
import app.pridevex.vpncore.toofansshvpn.utils.FileUtils;

import com.trilead.ssh2.ProxyData;
import com.trilead.ssh2.crypto.Base64;
import com.trilead.ssh2.transport.ClientServerHello;
import com.trilead.ssh2.transport.TransportManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class HttpConnectProxy implements ProxyData {
    
    public final PrideVexService service;
    /**
     * When true, openConnection returns right after writing the request and reads no reply; the
     * field is not final, so it can be changed after construction.
     */
    public boolean tunnelOnly = false;
    
    public final String proxyHost;
    public final int proxyPort;
    public final String username;
    public final String password;
    /**
     * When non-null, openConnection binds to an ephemeral local port (only if customPayload is
     * also null) and replaces the plain socket with a TLS socket that uses this value as its
     * server name.
     */
    public final String sniHost;
    /**
     * When non-null, buildConnectRequest returns this payload through
     * TunnelUtils.formatCustomPayload, and no credential line is built.
     */
    public final String customPayload;

    /**
     * Socket to Proxy
     */
    public Socket socket;

    /**
     * Describes a connection through a HTTP proxy.
     *
     * @param proxyHost
     *            Proxy hostname.
     * @param proxyPort
     *            Proxy port.
     */
    public HttpConnectProxy(String proxyHost, int proxyPort, String username, String password, String customPayload, String sniHost, boolean tunnelOnly, PrideVexService service) {
        // Only a null host and a negative port are rejected here; a port above 65535 is left for
        // InetSocketAddress to reject inside openConnection.
        if (proxyHost == null)
            throw new IllegalArgumentException(StringDecoder.decode(
        "",
        ""));

        if (proxyPort < 0)
            throw new IllegalArgumentException(StringDecoder.decode(
        "",
        ""));

        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        this.username = username;
        this.password = password;
        this.customPayload = customPayload;
        this.tunnelOnly = tunnelOnly;
        this.sniHost = sniHost;
        this.service = service;
    }

    /**
     * HandshakeLogger reaches this method through logThrough.
     */
    public final void log(String message) {
        AppLog.info(message);
    }

    /**
     * Opens a TLS socket directly to hostname:port through TlsSocketFactory, sets the server name
     * by reflection, enables every protocol the socket supports, and completes the handshake
     * before returning. Any exception, including a failed handshake, is rethrown as an IOException
     * that keeps the original message and cause.
     */
    public final SSLSocket connectSsl(String hostname, int port, String sni) throws IOException {
        try {
            SSLContext sc;
            TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }};

            sc = SSLContext.getInstance(StringDecoder.decode(
        "",
        ""));
            sc.init(null, trustAllCerts, new java.security.SecureRandom());

            TlsSocketFactory sf = new TlsSocketFactory();
            SSLSocket sslLayerSocket = (SSLSocket) sf.createSocket(hostname, port);

            // The method is looked up on the runtime socket class by a decoded name with one
            // String parameter; if the lookup or the call fails, the Throwable is dropped and the
            // handshake goes ahead without it.
            try {
                Class cls = sslLayerSocket.getClass();
                Method method = cls.getMethod(StringDecoder.decode(
        "",
        ""), new Class[]{String.class});
                method.invoke(sslLayerSocket, sni);
            } catch (Throwable e) {
            }

            sslLayerSocket.setEnabledProtocols(sslLayerSocket.getSupportedProtocols());

            // The listener has to be registered before startHandshake so that it fires for this
            // first handshake.
            sslLayerSocket.addHandshakeCompletedListener(new HandshakeLogger(hostname, port, sslLayerSocket));

            // startHandshake blocks until the handshake completes or fails, so the returned socket
            // has already negotiated its session.
            sslLayerSocket.startHandshake();

            return sslLayerSocket;

        } catch (Exception e) {
            throw new IOException(StringDecoder.decode(
        "",
        "") + e.getMessage(), e);
        }
    }

    /**
     * Holds the host, port and socket of one TLS connection and, when its handshake completes,
     * logs the negotiated protocol and cipher suite. The first line shows only the first two
     * characters of the host name, so a host shorter than two characters makes substring throw
     * inside the callback.
     */
    public class HandshakeLogger implements HandshakeCompletedListener {
        public final String hostName;
        public final int port;
        public final SSLSocket sslSocket;

        public HandshakeLogger(String hostname, int port, SSLSocket sslLayerSocket) {
            this.hostName = hostname;
            this.port = port;
            this.sslSocket = sslLayerSocket;
        }

        public void handshakeCompleted(HandshakeCompletedEvent sslHandshakeCompletedEvent) {
            logThrough(HttpConnectProxy.this, StringDecoder.decode(
        "",
        "") + hostName.substring(0, 2) + StringDecoder.decode(
        "",
        ""));
            // The host name is passed through FileUtils.repeatPerCharacter before being logged
            // rather than written as is.
            logThrough(HttpConnectProxy.this, new StringBuffer().append(StringDecoder.decode(
        "",
        "")).append(sslHandshakeCompletedEvent.getSession().getProtocol()).append(StringDecoder.decode(
        "",
        "")).append(FileUtils.repeatPerCharacter(hostName)).append(StringDecoder.decode(
        "",
        "")).append(port).append(StringDecoder.decode(
        "",
        "")).append(sslHandshakeCompletedEvent.getCipherSuite()).append(StringDecoder.decode(
        "",
        "")).toString());
            logThrough(HttpConnectProxy.this, StringDecoder.decode(
        "",
        "") + sslHandshakeCompletedEvent.getSession().getCipherSuite());
            logThrough(HttpConnectProxy.this, StringDecoder.decode(
        "",
        "") + sslHandshakeCompletedEvent.getSession().getProtocol());
            logThrough(HttpConnectProxy.this, StringDecoder.decode(
        "",
        ""));
        }
    }

    /**
     * Does nothing until openConnection has run; an IOException from closing is ignored.
     */
    public void close() {
        if (socket == null)
            return;

        try {
            socket.close();
        } catch (IOException ignore) {
        }
    }

    /**
     * Returns the custom payload when one is set. Otherwise it builds a request from a decoded
     * prefix, then host, ':' and port, then a decoded suffix. A credential line is added only when
     * both username and password are non-null, and the request ends with an empty CRLF line. For
     * host "example.org" and port 22, "example.org:22" sits between the two decoded parts.
     */
    public final String buildConnectRequest(String host, int port) {

        if (customPayload != null) {
            return TunnelUtils.formatCustomPayload(host, port, customPayload);
        }
        StringBuffer sb = new StringBuffer();

        sb.append(StringDecoder.decode(
        "",
        ""));
        sb.append(host);
        sb.append(':');
        sb.append(port);
        sb.append(StringDecoder.decode(
        "",
        ""));

        if ((username != null) && (password != null)) {
            // The joined credentials are Base64-encoded from the bytes of the named charset; if
            // that charset is unsupported, the platform default charset is used instead.
            String credentials = username +  StringDecoder.decode("", "") + password;

            char[] encodedCredentials;

            try {
                encodedCredentials = Base64.encode(credentials.getBytes( StringDecoder.decode(
        "",
        "")));
            } 

            catch (UnsupportedEncodingException e) {
                encodedCredentials = Base64.encode(credentials.getBytes());
            }

            sb.append(StringDecoder.decode(
        "",
        ""));
            sb.append(encodedCredentials);
            sb.append("\r\n");

        }

        sb.append("\r\n");
        
        return sb.toString();
    }

    /**
     * The TCP connection goes to proxyHost:proxyPort, not to host; host and port are used only in
     * the request text and, when sniHost is set, as the TLS target. readTimeout is applied as
     * SO_TIMEOUT on the proxy socket.
     */
    public Socket openConnection(String host, int port, int connectTimeout, int readTimeout) throws IOException {

        socket = new Socket();
        
        if((sniHost != null) && (customPayload == null)) // bind to any local port when using SNI without a custom payload
            socket.bind(new InetSocketAddress(0));

        InetAddress addr = TransportManager.createInetAddress(proxyHost);
        // Only the first two characters of proxyHost are logged, so a proxyHost shorter than two
        // characters throws here after it has already been resolved.
        log(StringDecoder.decode(
        "",
        "") + proxyHost.substring(0, 2) + StringDecoder.decode(
        "",
        "") + proxyPort + StringDecoder.decode(
        "",
        ""));
        socket.connect(new InetSocketAddress(addr, proxyPort), connectTimeout);

        socket.setSoTimeout(readTimeout);
        socket.setKeepAlive(true);
        socket.setTcpNoDelay(true);

        // Protect this socket from being intercepted by VPN
        VPNTunnelService vpnService = new VPNTunnelService();
        vpnService.protect(socket);
        
        if(sniHost != null) {
            // From here on, socket refers to the TLS socket opened by connectSsl to host:port, so
            // the request is written over TLS, and close acts on that socket.
            socket = connectSsl(host, port, sniHost);
        }
        
        log(StringDecoder.decode(
        "",
        ""));

        // The code writes the whole request itself only when TunnelUtils.injectSplitPayload
        // returns false.
        String requestString = buildConnectRequest(host, port);
        OutputStream out = socket.getOutputStream();

        //split payload if needed
        if(!TunnelUtils.injectSplitPayload(requestString, out)) { 
            //write full payload if no split needed
            try {
                out.write(requestString.getBytes(StringDecoder.decode(
        "",
        "")));
            } catch (UnsupportedEncodingException e) {
                out.write(requestString.getBytes());
            }
            out.flush();
        }
        // The success message is logged as soon as the request has been sent, before any reply is
        // read.
        log(StringDecoder.decode(
        "",
        "") + service.getResources().getString(StringIds.proxyEstablishedText));

        // With tunnelOnly set, any reply from the proxy stays unread in the stream for the caller.
        if(tunnelOnly) {
            return socket;
        }        
        //
        // Now parse the HTTP response.
        //
        
        byte[] buffer = new byte[1024];
        // ClientServerHello.readLineRN fills a 1024-byte buffer, and the loop below treats a
        // returned length of 0 as the blank line that ends the headers.
        InputStream in = socket.getInputStream();
        
        /*
         HTTP/1.0 200 Connection established
         ....
         ....
         */
        
        int len = ClientServerHello.readLineRN(in, buffer);
        String httpResponse;
        
        try {
            httpResponse = new String(buffer, 0, len, StringDecoder.decode(
        "",
        ""));
        } catch (UnsupportedEncodingException ignore) {
            httpResponse = new String(buffer, 0, len);
        }
        
        log(StringDecoder.decode(
        "",
        "") + httpResponse + StringDecoder.decode(
        "",
        ""));
        
        
        // The status code comes from characters 9 to 11 of the first line: for "HTTP/1.0 200
        // Connection established" that is "200". It is parsed before the format checks below, so a
        // line shorter than 12 characters or a non-numeric field throws an unchecked exception
        // here rather than an IOException.
        int errorCode = Integer.parseInt(httpResponse.substring(9, 12));
        
        
        // On 200, the socket is returned with the remaining header lines unread. On any other
        // code, the rest of the response is read and logged as an error, the status line is
        // checked, and an exception is always thrown.
        if(errorCode != 200) {
        
            String httpResponseCode = String.valueOf(errorCode);
            httpResponse.replace(httpResponse, StringDecoder.decode(
        "",
        ""));
            log(StringDecoder.decode(
        "",
        ""));
            StringDecoder.decode(
        "",
        "");
            StringDecoder.decode(
        "",
        "");
            Integer.parseInt(httpResponseCode.replace(httpResponseCode, StringDecoder.decode(
        "",
        "")));
        
            
            // The status line is kept on its own because httpResponse is extended with the header
            // lines that follow.
            String httpResponseString = httpResponse;

            // Header lines are appended with "\n" between them until readLineRN returns 0.
            while ((len = ClientServerHello.readLineRN(in, buffer)) != 0) {
            //Collect the rest of the proxy response
                httpResponse += "\n";
                try {
                    httpResponse += new String(buffer, 0, len, StringDecoder.decode(
        "",
        ""));
                } catch (UnsupportedEncodingException ignore) {
                    httpResponse += new String(buffer, 0, len);
                }
            }
            //Log the proxy response if any
            if(!httpResponse.isEmpty()) {
                AppLog.error(httpResponse);
            }
            
             /*
             * Check if valid HTTP status line.
             */
            if (!httpResponseString.startsWith(StringDecoder.decode(
        "",
        ""))) {
                throw new IOException(StringDecoder.decode(
        "",
        ""));
            }

            // A line that passes these checks has at least 14 characters, with spaces at index 8
            // and 12, so the three characters between them are the code parsed above.
            if (httpResponseString.length() < 14) {
                throw new IOException(StringDecoder.decode(
        "",
        ""));
            }

            if (httpResponseString.charAt(8) != ' ') {
                throw new IOException(StringDecoder.decode(
        "",
        ""));
            }

            if (httpResponseString.charAt(12) != ' ') {
                throw new IOException(StringDecoder.decode(
        "",
        ""));
            }

            if ((errorCode < 0) || (errorCode > 999)) {
                throw new IOException(StringDecoder.decode(
        "",
        ""));
            }

            // The code is never 200 inside this branch, so this block always runs: a decoded
            // message plus a blank CRLF line is sent using the default charset, and the
            // IOException carries the raw status line.
            if (errorCode != 200) {
                String closeMsg = StringDecoder.decode(
        "",
        "");

                closeMsg += "\r\n\r\n";

                out.write(closeMsg.getBytes());
                out.flush();
                throw new IOException(httpResponseString);
            }
        }
       
         

        return socket;
    }
    
    /**
     * Lets the inner HandshakeLogger log through its enclosing instance; the argument must not be
     * null.
     */
    public static void logThrough(HttpConnectProxy httpConnectProxy, String message) {
        httpConnectProxy.log(message);   
    }
}
