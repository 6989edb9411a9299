/*
 * Prepares HTTP payload templates. formatCustomPayload swaps placeholder tokens for the target and
 * for line breaks, and injectSplitPayload writes a request that contains [split] markers as
 * separately flushed chunks.
 */
package app.pridevex.vpncore.toofansshvpn.core.vpnutils;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

// Custom HTTP payloads: placeholders are filled in for the target, and [split] sends the
// request in parts.
public final class TunnelUtils {
    public static final String SPLIT = "[split]";

    public static String formatCustomPayload(String host, int port, String payload) {
        // No token is a substring of another, so the order of replacements does not matter. For
        // example, with host h, port 80 and the payload "CONNECT [host_port] [protocol][crlf]",
        // the result is "CONNECT h:80 HTTP/1.1\r\n".
        return payload.replace("[host_port]", host + ":" + port)
                .replace("[host]", host)
                .replace("[port]", String.valueOf(port))
                .replace("[protocol]", "HTTP/1.1")
                .replace("[crlf]", "\r\n")
                .replace("[cr]", "\r")
                .replace("[lf]", "\n");
    }

    // Writes each part of a split payload on its own; returns false when there is nothing to split.
    public static boolean injectSplitPayload(String request, OutputStream out) throws IOException {
        if (!request.contains(SPLIT)) return false;
        // Splitting on the escaped marker drops the markers themselves, and empty parts are
        // skipped; "A[split][split]B" writes A, flushes, then writes B and flushes.
        for (String part : request.split("\\[split\\]")) {
            if (part.isEmpty()) continue;
            // ISO-8859-1 writes each char below 256 as exactly one byte, so the CR and LF
            // characters reach the stream unchanged.
            out.write(part.getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
        }
        return true;
    }
}
