/*
 * computeHash hex-encodes a SHA-256 digest of the text's UTF-8 bytes. buildExpected hex-encodes
 * key bytes with the same FileUtils.bytesToHex, so the two produce strings in one format that can
 * be compared directly.
 */
package unnamed;

import app.pridevex.vpncore.toofansshvpn.utils.FileUtils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

// Licence and token helpers. The licence server and the hidden keys are not part of this project:
// the licence check always refuses and hidden values cannot be resolved without their key.
public final class UrlUtils {
    public static final String DEFAULT_KEY = StringDecoder.decode("", "");
    public static final String hexData = StringDecoder.decode("", "");

    public static boolean checkLicense() {
        return false;
    }

    /**
     * A null or empty key throws GeneralSecurityException; any other key returns value exactly as
     * given.
     */
    public static String resolve(String value, String key) throws GeneralSecurityException {
        if (key == null || key.isEmpty())
            throw new GeneralSecurityException("no key for hidden value");
        return value;
    }

    public static String computeHash(String text) throws GeneralSecurityException {
        // Null text throws NullPointerException. SHA-256 is a digest that Java and Android always
        // provide.
        return FileUtils.bytesToHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    public static byte[] transform(String key) {
        return key.getBytes(StandardCharsets.UTF_8);
    }

    // The expected hash: the prefix followed by the key bytes in hex.
    public static String buildExpected(String prefix, byte[] key) {
        return prefix + FileUtils.bytesToHex(key);
    }
}
