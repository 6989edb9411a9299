/*
 * Gathers static helpers that read text from content URIs, app files, assets and raw resources,
 * and that encode or decrypt strings with a key held in shared preferences. The key comes from a
 * native token that saveFixToken stores, which getStoredKey decrypts with Codec and which then
 * feeds getKeyPrefix and the ciphers, so saveFixToken and a FileUtils instance must exist before
 * any key-based call. The static preferences and editor fields are shared by every method and are
 * filled only by the constructor, reached through getInstance or setContext. readFileOrAsset
 * chains file or asset reading into decryptPayload, which undoes a native decode, Xxtea and a
 * seeded transform in turn.
 */
package app.pridevex.vpncore.toofansshvpn.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.pridevex.vpncore.toofansshvpn.PrideVexApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Scanner;

import unnamed.Codec;
import unnamed.StringIds;
import unnamed.Xxtea;
import unnamed.StringDecoder;
import unnamed.KeySchedule;
import unnamed.Transformer;
import unnamed.CipherUtil;
import unnamed.AppLog;
import unnamed.PrefKeys;

public class FileUtils {

    static {
        // Loads the native library behind every native method below; it runs once, when the class
        // is first used, so it precedes any native call.
        System.loadLibrary(StringDecoder.decode("", ""));
    }

    private static native String getServiceFixTokenAK(Context context);
    private static native String Dex(String input);
    private static native String Dez(String input);
    private static native String decodeID(String input);
    private static native String encodeID(String input);

    /**
     * Created lazily by getInstance; building it is what fills the two static fields below.
     */
    public static FileUtils instance;
    /**
     * Used by every key-based static method; it stays null until the first FileUtils is
     * constructed, so those calls fail before that.
     */
    public static SharedPreferences preferences;
    public static SharedPreferences.Editor editor;

    public FileUtils() {
        preferences = PrideVexApplication.getPreferences();
        editor = preferences.edit();
    }

    /**
     * Takes no context; it only forces the singleton into existence so that preferences and editor
     * are set.
     */
    public static void setContext() {
        getInstance();
    }

    public static FileUtils getInstance() {
        if (instance == null)
            instance = new FileUtils();
        return instance;
    }

    /**
     * Writes the native token under PrefKeys.TOKEN only when it differs from the stored value, so
     * repeated calls cause no redundant writes, and apply() commits asynchronously. The native
     * method is called twice, and any exception, including one from unset preferences, is
     * swallowed.
     */
    public static void saveFixToken(Context ctx) {
        try {
            if(!FileUtils.getFixToken(ctx).equals(preferences.getString(PrefKeys.TOKEN, StringDecoder.decode("", "")))) {
                editor.putString(PrefKeys.TOKEN, FileUtils.getFixToken(ctx)).apply();
            }
        } catch (Exception ignored) {}
    }

    public static String getFixToken(Context context) {
        return getServiceFixTokenAK(context);
    }

    public static String decodeId(String encoded) {
        return decodeIdValue(encoded);
    }

    /**
     * Null or empty input returns "" without entering native code.
     */
    public static String encodeId(String original) {
        return (original == null || original.isEmpty()) ? "" : encodeID(original);
    }

    public static String encryptText(String str) {
        return cipherEncrypt(str);
    }

    public static class SizeLimitException extends IOException {
        /**
         * The message is built from a string resource formatted with the file name and the limit.
         */
        public SizeLimitException(String filename, long lengthLimit) {
            super(String.format(PrideVexApplication.getStringRes(StringIds.MESSAGE_FORMAT), filename, lengthLimit));
        }
    }

    /**
     * Every line is followed by "\n", so text without a final newline gains one; on an IOException
     * the lines read so far are returned.
     */
    public static String readUri(Context c, Uri uri) {
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        try {
            reader = new BufferedReader(
                    new InputStreamReader(c.getContentResolver().openInputStream(uri)));

            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * Returns false when either path is null, otherwise whatever File.renameTo reports.
     */
    public static boolean renameFile(String currentPath, String newPath) {

        if (currentPath != null && newPath != null) {
            File file = new File(currentPath);
            File rename = new File(newPath);

            return file.renameTo(rename);

        }
        return false;
    }

    public static String getParentPath(String file) {

        if (file != null) {
            return new File(file).getParent();
        } else return null;
    }

    /**
     * MODE_PRIVATE replaces any existing file of that name; content is encoded with the platform
     * default charset.
     */
    public static void writeFile(Context c, String file, String content) throws IOException {
        FileOutputStream fos = c.openFileOutput(file, Context.MODE_PRIVATE);
        try {
            fos.write(content.getBytes());
        } finally {
            fos.close();
        }
    }

    /**
     * Copies one fixed asset to a fixed file name in the app's files directory in 1024-byte chunks
     * and returns that file, or null on any exception.
     */
    public static File copyAssetToFiles(Context context) {
        File outputFile = null;
        try {
            outputFile = new File(context.getFilesDir(), StringDecoder.decode("", ""));
            InputStream in = context.getAssets().open(StringDecoder.decode("", ""));
            OutputStream out = new FileOutputStream(outputFile);

            // Transfer bytes from in to out
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer, 0, buffer.length)) > 0) {
                out.write(buffer, 0, read);
            }
            out.flush();
            out.close();
            in.close();
        } catch (Exception e) {
            return null;
        }
        return outputFile;
    }

    // Decodes a hex string whose digits are taken from the codec alphabet
    public static String hexToString(String in) {
        // Each pair of characters becomes one byte: the first character's alphabet index times 16
        // plus the second's, masked to 8 bits, so indexes 4 and 1 give 4*16+1 = 65. An odd
        // trailing character is ignored, and a character absent from the alphabet counts as -1.
        String alphabet = Codec.ALPHABET;
        char[] chars = in.toCharArray();
        int length = in.length() / 2;
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            bytes[i] = (byte) (alphabet.indexOf(chars[pos]) * 16 + alphabet.indexOf(chars[pos + 1]) & 0xff);
        }
        return new String(bytes);
    }

    public static String decodeDex(String data) {
        return (data == null || data.isEmpty()) ? "" : Dex(data);
    }

    public static String decodeDez(String data) {
        return (data == null || data.isEmpty()) ? "" : Dez(data);
    }

    public static String toHex(String arg) {
        return bytesToHex(arg.getBytes());
    }

    /**
     * The seed is the key prefix parsed as a decimal integer, so a prefix containing a non-digit
     * character makes parseInt throw. The same seeded transform is applied twice in a row.
     */
    public static String decryptWithSeed(String cipher) {
        Transformer transformer = new Transformer();
        transformer.setKeySchedule(new KeySchedule());
        int seed = Integer.parseInt(getKeyPrefix());
        return transformer.transform(transformer.transform(cipher, seed), seed);
    }

    /**
     * Masking with 0xFF maps a negative byte into 0..255 first; byte -85 gives v = 171, which
     * yields alphabet characters 10 and 11. The output is always twice as long as the byte array.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = Codec.ALPHABET.toCharArray();
        final StringBuilder token = new StringBuilder();
        for (final byte b : bytes) {
            int v = b & 0xFF;
            token.append(hexChars[(v & 0xF0) >> 4]).append(hexChars[v & 0xF]);
        }
        return token.toString();
    }

    /**
     * Returns true only if the clip was set; a failed service lookup, cast or call is logged and
     * yields false.
     */
    public static boolean copyToClipboard(Context ctx, String data) {
        boolean ret = false;
        try {
            ((ClipboardManager) ctx.getSystemService(StringDecoder.decode("", ""))).setPrimaryClip(ClipData.newPlainText(StringDecoder.decode("", ""), data));
            ret = true;
        } catch (Exception e) {
            AppLog.error(e.getMessage());
        }
        return ret;
    }

    /**
     * Undoes three layers in order: native decodeDex, Xxtea keyed with the four-character key
     * prefix, then decryptWithSeed. Any failure, or an empty Xxtea result, yields "" rather than
     * null.
     */
    public static String decryptPayload(String payloadBase64Encoded) {
        String ret = "";
        try {
            String xxteaEncrypted = Xxtea.decryptText(decodeDex(payloadBase64Encoded), getKeyPrefix());
            ret = !xxteaEncrypted.isEmpty() ? decryptWithSeed(xxteaEncrypted) : "";
        } catch (Exception e) {
            //ignore
        }
        return ret;
    }

    public static String decodeIdValue( String encodedID) {
        return (encodedID == null || encodedID.isEmpty()) ? "" : decodeID(encodedID);
    }

    /**
     * A file of that name in the app's files directory takes precedence over the bundled asset.
     * The whole text goes to decryptPayload; read errors show a toast with the message and return
     * null, while decryption failures return "".
     */
    public static String readFileOrAsset(AppCompatActivity c, String filename) {
        try {
            File realAssetFile = new File(c.getFilesDir(), filename);
            StringBuilder content = new StringBuilder();
            char[] buffer = new char[1024];

            try (BufferedReader reader =
                    realAssetFile.exists() ? new BufferedReader(new InputStreamReader(new FileInputStream(realAssetFile))) :
                            new BufferedReader(new InputStreamReader(c.getAssets().open(filename)))) {

                int length = 0;

                while ((length = reader.read(buffer, 0, buffer.length)) > 0)
                    content.append(buffer, 0, length);
            }

            return decryptPayload(content.toString());
        } catch (Exception e) {
            Toast.makeText(c, StringDecoder.decode("", "") + e.getMessage(), Toast.LENGTH_LONG).show();
            return null;
        }
    }

    /**
     * Hex-encodes the stored key and keeps its first four characters, which is its first two
     * bytes; a key shorter than two bytes makes substring throw.
     */
    public static String getKeyPrefix() {
        return toHex(getStoredKey()).substring(0, 4);
    }

    public static String getKey() {
        return getStoredKey();
    }

    /**
     * Decrypts the value saved by saveFixToken, using a key that hexToString builds from
     * Codec.KEY_SOURCE. Any failure, including unset preferences, is rethrown unchecked, so
     * callers without their own catch fail too.
     */
    public static String getStoredKey() {
        try {
            return Codec.decryptValue(preferences.getString(PrefKeys.TOKEN, StringDecoder.decode("", "")), hexToString(Codec.KEY_SOURCE));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The key is a decoded prefix plus the first four characters of the stored key in upper case.
     * Character i uses key character i modulo the key length, so equal characters at different
     * positions encrypt differently.
     */
    public static String cipherEncrypt(String input) {
        StringBuilder ret = new StringBuilder();
        String key = StringDecoder.decode("", "") + getKey().substring(0, 4).toUpperCase();

        for (int i = 0; i < input.length(); ++i)
            ret.append(cipherEncryptChar(input.charAt(i), i, key));
        return ret.toString();
    }

    /**
     * XORs with the key character first, then shifts only results that are ASCII digits or
     * letters, keeping each within its class. Digits move by 6, since 48-42 = 6 turns '0' into
     * '6'. Letters move by 18: 97-79 = 18 turns 'a' into 's', and 65-47 = 18 turns 'A' into 'S'.
     * Other XOR results pass through unchanged.
     */
    public static char cipherEncryptChar(char toEncode, int index, String key) {
        toEncode = (char) (toEncode ^ key.charAt(index % key.length()));
        if (toEncode >= 48 && toEncode <= 57) {     // test number
            toEncode = (char) (toEncode - 42);
            toEncode = (char) ((toEncode % 10) + 48);
        } else if (toEncode >= 97 && toEncode <= 122) { // test lowercase
            toEncode = (char) (toEncode - 79);
            toEncode = (char) ((toEncode % 26) + 97);
        } else if (toEncode >= 65 && toEncode <= 90) { // test uppercase
            toEncode = (char) (toEncode - 47);
            toEncode = (char) ((toEncode % 26) + 65);
        }

        return toEncode;
    }

    public static String cipherDecrypt(String input) {
        StringBuilder ret = new StringBuilder();
        String key = StringDecoder.decode("", "") + getKey().substring(0, 4).toUpperCase();
        for (int i = 0; i < input.length(); ++i)
            ret.append(cipherDecryptChar(input.charAt(i), i, key));
        return ret.toString();
    }

    /**
     * Reverses cipherEncryptChar by shifting back before the XOR: '6' minus 44 is 10, and 10 % 10
     * + 48 gives '0'; 's' minus 89 is 26, giving 'a'; 'S' minus 57 is 26, giving 'A'. Because the
     * forward shift keeps each character in its class, testing the class of the ciphertext picks
     * the right inverse.
     */
    public static char cipherDecryptChar(char toDecode, int index, String key) {
        if (toDecode >= 48 && toDecode <= 57) {     // test number
            toDecode = (char) (toDecode - 44);
            toDecode = (char) ((toDecode % 10) + 48);
        } else if (toDecode >= 97 && toDecode <= 122) { // test lowercase
            toDecode = (char) (toDecode - 89);
            toDecode = (char) ((toDecode % 26) + 97);
        } else if (toDecode >= 65 && toDecode <= 90) { // test uppercase
            toDecode = (char) (toDecode - 57);
            toDecode = (char) ((toDecode % 26) + 65);
        }

        toDecode = (char) (toDecode ^ key.charAt(index % key.length()));

        return toDecode;
    }

    /**
     * Shifts ASCII letters by 7 within their case: 'A' is 65, and 65-58 = 7 gives 'H'; 'a' is 97,
     * and 97-90 = 7 gives 'h'. Letters that are neither upper nor lower case are dropped by the
     * continue, and every non-letter is kept.
     */
    public static String rotateLetters(String str) {
        StringBuilder ret = new StringBuilder();
        for (char c : str.toCharArray()) {
            if (Character.isLetter(c)) {
                if (Character.isUpperCase(c))
                    c = (char) ('A' + (c - 58) % 26);
                else if (Character.isLowerCase(c))
                    c = (char) ('a' + (c - 90) % 26);
                else
                    continue;
            }
            ret.append(c);
        }
        return ret.toString();
    }

    /**
     * Unlike cipherEncrypt, the key uses the whole stored key after a decoded prefix; a CipherUtil
     * failure returns a fixed decoded string instead of throwing.
     */
    public static String encryptWithKey(String value) {
        String ret;
        String key = StringDecoder.decode("", "") + getKey();
        try {
            ret = CipherUtil.encrypt(key, value);
        } catch (Exception e) {
            ret = StringDecoder.decode("", "");
        }
        return ret;
    }

    /**
     * Input first passes through the native decodeDez and is then decrypted with the same key as
     * encryptWithKey. Empty input short-circuits to "", and failures return the fixed fallback
     * string.
     */
    public static String decryptWithKey(String value) {
        String ret;
        String key = StringDecoder.decode("", "") + getKey();
        try {
            ret = value.isEmpty() ? "" : CipherUtil.decrypt(key, decodeDez(value));
        } catch (Exception e) {
            ret = StringDecoder.decode("", "");
        }
        return ret;
    }

    /**
     * A limit of 0 makes readStream read the whole asset without a size check.
     */
    public static String readAssetText(Context c, String filename) throws IOException {
        return readStream(c.getResources().getAssets().open(filename), 0, filename);
    }

    public static String readInternalFile(Context c, String filename) throws IOException {
        return readStream(c.openFileInput(filename), 0, filename);
    }

    /**
     * A maxLength of zero or less disables the limit. The check runs after each 4096-character
     * chunk, so up to one chunk past the limit is read before SizeLimitException is thrown. The
     * stream is closed in every case, including on exception.
     */
    public static String readStream(InputStream stream, long maxLength, String filename) throws IOException {
        try {
            Reader reader = new BufferedReader(new InputStreamReader(stream));
            StringBuilder content = new StringBuilder();
            final char[] buffer = new char[4096];
            int readSize = 0;
            while ((readSize = reader.read(buffer, 0, buffer.length)) > 0) {
                content.append(buffer, 0, readSize);
                if (maxLength > 0 && content.length() > maxLength)
                    throw new SizeLimitException(filename, maxLength);
            }
            return content.toString();
        } finally {
            stream.close();
        }
    }

    public static String readRawResource(Context c, int res) {
        InputStream is = c.getResources().openRawResource(res);
        // The charset and delimiter are decoded strings; the tokens are joined directly, so the
        // delimiter text does not appear in the result.
        Scanner s = new Scanner(is, StringDecoder.decode("", "")).useDelimiter(StringDecoder.decode("", ""));

        StringBuilder sb = new StringBuilder();
        while (s.hasNext()) {
            sb.append(s.next());
        }
        s.close();

        return sb.toString();
    }

    public static String normalizeValue(String value) {
        return value.trim();
    }

    /**
     * Appends the same decoded string once per input character, so an input of length 3 yields
     * three copies and an empty input yields "".
     */
    public static String repeatPerCharacter(String input) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            result.append(StringDecoder.decode("", ""));
        }
        return result.toString();
    }
}
