// Stand-in for the V2Ray speed test of com.belvetec.ang: measures how long a TCP connection to
// the given host:port (or URL) takes, in milliseconds; -1 when it fails.
package com.belvetec.ang.util;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

public class SpeedtestUtil {
    public static long getPing(String target, String timeoutSeconds) {
        try {
            URI uri = new URI(target.contains("://") ? target : "tcp://" + target);
            int port = uri.getPort() != -1 ? uri.getPort() : "https".equals(uri.getScheme()) ? 443 : 80;
            long start = System.currentTimeMillis();
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(uri.getHost(), port), Math.max(1, Integer.parseInt(timeoutSeconds)) * 1000);
            }
            return System.currentTimeMillis() - start;
        } catch (Exception e) {
            return -1;
        }
    }
}
