/*
 * Symmetric string encryption. encrypt produces Base64 of the IV followed by the ciphertext, using
 * a fresh random 16-byte IV for every call. decrypt reads the first 16 bytes back as the IV and
 * decrypts the rest. Both methods derive the same AES-128 key from the passphrase, so a value
 * decrypts only with the passphrase it was encrypted with; a wrong passphrase or altered text
 * usually fails the padding check and throws.
 */
package unnamed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// AES-CBC with a key derived from a passphrase; the random IV leads the Base64 text.
public final class CipherUtil {
    public static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public static SecretKeySpec keyFor(String passphrase) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(passphrase.getBytes(StandardCharsets.UTF_8));
        // Only the first 16 bytes of the SHA-256 digest are kept, which gives a 128-bit AES key.
        return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
    }

    public static String encrypt(String key, String value) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, keyFor(key), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
        // copyOf extends the IV array to the full length, and the ciphertext is copied in after
        // it: 16 IV bytes plus 32 ciphertext bytes give a 48-byte result.
        byte[] out = Arrays.copyOf(iv, iv.length + body.length);
        System.arraycopy(body, 0, out, iv.length, body.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String key, String value) throws Exception {
        byte[] in = Base64.decode(value, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // Input that decodes to fewer than 16 bytes makes the IV spec throw before any decryption
        // happens.
        cipher.init(Cipher.DECRYPT_MODE, keyFor(key), new IvParameterSpec(in, 0, 16));
        return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
    }
}
