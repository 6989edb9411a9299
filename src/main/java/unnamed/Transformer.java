/*
 * Encoding and decoding are the same operation, because XOR undoes itself: with the same seed and
 * a schedule that gives the same values, transforming twice yields the input.
 */
package unnamed;

// XORs each character with the key stream of its position.
public class Transformer {
    public KeySchedule keySchedule = new KeySchedule();

    public void setKeySchedule(KeySchedule keySchedule) {
        this.keySchedule = keySchedule;
    }

    public String transform(String text, int seed) {
        StringBuilder out = new StringBuilder(text.length());
        // The output has exactly as many chars as the input, and empty text gives an empty string.
        // Null text throws NullPointerException at text.length().
        for (int i = 0; i < text.length(); i++) out.append((char) (text.charAt(i) ^ keySchedule.keyAt(seed, i)));
        return out.toString();
    }
}
