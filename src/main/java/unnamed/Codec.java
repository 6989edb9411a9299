/*
 * Holds a hex digit alphabet and two keys read through StringDecoder. decode, decryptValue and
 * parse all return the given value unchanged and ignore any key, so callers get their input back.
 */
package unnamed;

// Hex alphabet and the hidden keys of the app's encoded values. The keys are not part of this
// project, so its transforms decode nothing and hand their value back.
public final class Codec {
    public static final String ALPHABET = "0123456789abcdef";
    public static final String ENCODED_KEY = StringDecoder.decode("", "");
    public static final String KEY_SOURCE = StringDecoder.decode("", "");

    public static String decode(String value, String key) throws Exception {
        return value;
    }

    public static String decryptValue(String value, String key) throws Exception {
        return value;
    }

    public static String parse(String value) {
        return value;
    }
}
