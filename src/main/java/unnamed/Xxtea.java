package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * Decode for the XXTEA algorithm, removing the padding and returning the decoded String
 */
abstract public class Xxtea {

    /**
     * Mix method of XXTEA algorithm
     *
     * @param sum sum
     * @param y   y
     * @param z   z
     * @param p   p
     * @param e   e
     * @param k   k
     * @return the result of the mix round
     */
    public static int mixRound(int sum, int y, int z, int p, int e, int[] k) {
        return ((z >>> 5 ^ y << 2) +
                (y >>> 3 ^ z << 4)) ^
                (sum ^ y) +
                (k[p & 3 ^ e] ^ z);
    }

    /**
     * Decrypt XXTEA encrypted data
     *
     * @param data      byte[] with the data to be decrypted
     * @param keyString key String with the key to be decrypted
     * @return a byte[] with the decrypted data
     */
    public static final byte[] decryptWithKeyString(byte[] data, String keyString) {
        try {
            return decryptBytes(data, keyString.getBytes(StringDecoder.decode("", "")));
        } catch (UnsupportedEncodingException e) {
        }
        return null;
    }

    /**
     * Decrypt if the data was encrypted with XXTEA algorithm
     *
     * @param data a byte[] with the data encrypted
     * @param key  a byte[] with the key
     * @return a byte[] with the decrypted data
     */
    public static final byte[] decryptBytes(byte[] data, byte[] key) {
        return data.length == 0 ? data :
                toBytes(decodeBlocks(toInts(data, false),
                        toInts(padKey(key), false)), true);
    }

    /**
     * Decrypt blocks of a data set
     *
     * @param d an int[] with the data encrypted
     * @param k an int[] with the key
     * @return a int[] with the decrypted data
     */
    public static int[] decodeBlocks(int[] d, int[] k) {
        int y, z, p, e, sum,
                n = d.length - 1;
        if (n < 1) return d;
        int dl = d.length,
                c = 52 / dl + 6;
        for (y = d[0], sum = c * 772515655;
             sum != 0;
             sum -= 772515655) {
            e = sum >>> 2 & 3;
            for (p = n; p > 0; p--) {
                z = d[p - 1];
                y = d[p] -= mixRound(sum, y, z, p, e, k);
            }
            z = d[n];
            y = d[0] -= mixRound(sum, y, z, p, e, k);
        }
        return d;
    }

    /**
     * Decrypt XXTEA encrypted data with a String key
     *
     * @param text      a String with the encoded data to decrypt
     * @param keyString a String with the key
     * @return a String with the decrypted data
     */
    public static final String decryptText(String text, String keyString) {
        try {
            byte[] bytes = decryptWithKeyString(ByteCodec.decode(text), keyString);
            return bytes == null ? null : new String(bytes, StringDecoder.decode("", ""));
        } catch (UnsupportedEncodingException e) {
        }
        return null;
    }

    public static byte[] padKey(byte[] b) {
        if (b.length == 16) return b;
        byte[] nb = new byte[16];
        System.arraycopy(b, 0, nb, 0, b.length < 16 ? b.length : 16);
        return nb;
    }

    /**
     * Turns an int[] in a byte[]
     *
     * @param data     an int[] with data
     * @param addCount whether the last element holds the byte length of the result
     * @return a byte[] with the data
     */
    public static byte[] toBytes(int[] data, boolean addCount) {
        int c = data.length << 2;
        if (addCount) {
            int n = data[data.length - 1];
            int l = c - 4;
            if ((n < l - 3) || (n > l)) return null;
            c = n;
        }
        byte[] b = new byte[c];
        for (int i = 0; i < c; i++) b[i] = (byte)(data[i >>> 2] >>> ((i & 0x00000003) << 3));
        return b;
    }

    /**
     * Turns a byte[] in a int[]
     *
     * @param data     an byte[] with data
     * @param addCount whether to append the byte length as an extra element
     * @return an int[] with the data
     */
    public static int[] toInts(byte[] data, boolean addCount) {
        int d = (data.length & 0x00000003) == 0 ?
                data.length >>> 2 : (data.length >>> 2) + 1;
        int[] s = addCount ? new int[d + 1] : new int[d];
        if (addCount) s[d] = data.length;
        int dl = data.length;
        for (int i = 0; i < dl; i++) s[i >>> 2] |= (data[i] & 0x000000ff) << ((i & 0x00000003) << 3);
        return s;
    }
}
