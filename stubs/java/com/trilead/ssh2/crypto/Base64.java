// Stand-in for the Trilead SSH-2 library's Base64 encoder, on java.util.Base64.
package com.trilead.ssh2.crypto;

public class Base64 {
    public static char[] encode(byte[] content) {
        return java.util.Base64.getEncoder().encodeToString(content).toCharArray();
    }
}
