/*
 * Each call restarts from the seed and steps the sequence index + 1 times. It then keeps bits 16
 * to 20 of the final state, so every key lies in 0 to 31.
 */
package unnamed;

// Key stream for Transformer: a linear congruential sequence started from the seed.
public class KeySchedule {
    public int keyAt(int seed, int index) {
        int state = seed;
        for (int i = 0; i <= index; i++) state = state * 1103515245 + 12345;
        return (state >>> 16) & 0x1F;
    }
}
