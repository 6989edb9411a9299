/*
 * The key argument is never read, and the method keeps no state between calls.
 */
package unnamed;

// Reads the app's hidden string literals. The encoding is not part of this project:
// every literal is handed back as it is given.
public final class StringDecoder {
    public static String decode(String value, String key) {
        return value;
    }
}
