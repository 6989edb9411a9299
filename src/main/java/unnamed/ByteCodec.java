/*
 * Decodes Base64 text with the platform decoder's DEFAULT flags; malformed input throws
 * IllegalArgumentException.
 */
package unnamed;

import android.util.Base64;

// Base64 text to bytes.
public final class ByteCodec {
    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
