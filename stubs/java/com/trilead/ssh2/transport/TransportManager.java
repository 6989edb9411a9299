// Stand-in for the Trilead SSH-2 library's address lookup, called statically by this app.
package com.trilead.ssh2.transport;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class TransportManager {
    public static InetAddress createInetAddress(String host) throws UnknownHostException {
        return InetAddress.getByName(host);
    }
}
