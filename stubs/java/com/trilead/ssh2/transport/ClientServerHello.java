// Stand-in for the Trilead SSH-2 library's line reader.
package com.trilead.ssh2.transport;

import java.io.IOException;
import java.io.InputStream;

public class ClientServerHello {
    // Reads one line into buffer and returns its length without the CR LF that ends it.
    public static int readLineRN(InputStream is, byte[] buffer) throws IOException {
        int length = 0;
        int c;
        while ((c = is.read()) != '\n') {
            if (c == -1) throw new IOException("connection closed before the end of the line");
            if (length == buffer.length) throw new IOException("line longer than " + buffer.length + " bytes");
            buffer[length++] = (byte) c;
        }
        return length > 0 && buffer[length - 1] == '\r' ? length - 1 : length;
    }
}
