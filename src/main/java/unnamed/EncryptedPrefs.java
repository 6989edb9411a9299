/*
 * Keeps a random 16-byte salt in the given SharedPreferences under a prefixed key and derives a
 * 128-bit secret key from it. The constructor calls initCipher(false), which reuses the stored
 * salt. When no salt is stored, it first wipes every entry under the prefix, then stores a new
 * salt and reads it back. All key names come from buildKey and prefixFor, which format the prefix
 * field, so prefix must be set before initCipher runs. If derivation fails, cipherKey and prefix
 * are both left null.
 */
package unnamed;

import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;
import java.util.Set;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * <p>Derives a secret key from a random salt kept in the shared preferences
 * and manages the prefixed keys stored there.</p>
 */

public class EncryptedPrefs {

    public static final String defaultName = StringDecoder.decode("", "");
    public String cipherAlgorithm;
    public final SharedPreferences prefs;
    public String prefix;
    public SecretKey cipherKey;
    /**
     * initCipher builds this from an empty byte array.
     */
    public IvParameterSpec cipherIVSpec;
    public byte[] salt;

    public EncryptedPrefs(SharedPreferences prefs) {
        // Set before initCipher because every key name built there includes the prefix.
        prefix = StringDecoder.decode("", "");
        this.prefs = prefs;
        initCipher(false);
    }

    /**
     * apply() writes to disk asynchronously, but the in-memory map updates at once, so the
     * readSalt call that follows in initCipher already sees the new salt.
     */
    public final void storeRandomSalt() {
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(buildKey(StringDecoder.decode("", ""), StringDecoder.decode("", "")), Base64.encodeToString(salt, Base64.NO_WRAP));
        editor.apply();
    }

    /**
     * Returns null when no salt is stored or when decoding throws. The salt is written with
     * NO_WRAP and read with DEFAULT, which accepts it.
     */
    public final byte[] readSalt() {
        try {
            String result = prefs.getString(buildKey(StringDecoder.decode("", ""), StringDecoder.decode("", "")), null);
            if (result != null) return Base64.decode(result, Base64.DEFAULT);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * With a null name the result carries only the prefix, so it matches every key under the
     * prefix. With a name it narrows the match to that name.
     */
    public final String prefixFor(String originalKey) {
        if (originalKey != null) {
            return String.format(StringDecoder.decode("", ""), prefix, originalKey);
        }
        return String.format(StringDecoder.decode("", ""), prefix);
    }

    /**
     * removeKey relies on this same layout to find the entry it deletes.
     */
    public final String buildKey(String originalKey, String suffix) {
        return String.format(StringDecoder.decode("", ""), prefix, originalKey, suffix);
    }

    public void initCipher(boolean forceNew) {
        cipherAlgorithm = StringDecoder.decode("", "");
        byte[] cipherIV = {};
        String key = StringDecoder.decode("", "");
        this.salt = null;
        if (!forceNew) this.salt = readSalt();
        // forceNew skips the stored salt entirely, so a new salt and key replace the old ones.
        if (forceNew || this.salt == null) {
            // Clears every prefixed entry before the new salt is written, so the fresh salt ends
            // up the only prefixed entry.
            removeByPrefix(null);
            storeRandomSalt();
            this.salt = readSalt();
        }
        if (this.salt != null) {
            try {
                SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(StringDecoder.decode("", ""));
                // The password is a decoded constant; the key uses 16 iterations and a 128-bit
                // length.
                PBEKeySpec keySpec = new PBEKeySpec(key.toCharArray(), this.salt, 16, 128);
                SecretKey tmp = secretKeyFactory.generateSecret(keySpec);
                // The derived bytes are rewrapped under cipherAlgorithm so that a cipher of that
                // algorithm accepts the key.
                cipherKey = new SecretKeySpec(tmp.getEncoded(), cipherAlgorithm);
                cipherIVSpec = new IvParameterSpec(cipherIV);
                return;
            } catch (Exception e) {
                StringDecoder.decode("", "");
            }
        }
        // Reached when no salt could be obtained or when key derivation threw.
        cipherKey = null;
        prefix = null;
    }

    public void removeByPrefix(String namePrefix) {
        SharedPreferences.Editor editor = prefs.edit();
        // Removals are queued on a separate editor and applied only at apply(), so the key set is
        // not modified while this loop iterates.
        Set<String> keys = prefs.getAll().keySet();
        String searchPrefix = prefixFor(namePrefix);
        for(String key : keys)
        {
            if(key.startsWith(searchPrefix)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    public void removeKey(String name, String originalKey) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(buildKey(name, originalKey));
        editor.apply();
    }

}
