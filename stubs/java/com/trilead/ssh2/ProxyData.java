// Stand-in for the Trilead SSH-2 library's proxy interface in the form this app calls it
// (no served build has the read timeout and close()).
package com.trilead.ssh2;

import java.io.IOException;
import java.net.Socket;

public interface ProxyData {
    Socket openConnection(String hostname, int port, int connectTimeout, int readTimeout) throws IOException;

    void close();
}
