/*
 * Keeps one process-wide Stats object, reached through instance or getInstance, so every caller
 * reads and updates the same two counters. reset zeroes both while holding the Stats lock.
 */
package unnamed;

// Byte counts of the running connection.
public final class TrafficMonitor {
    public static final TrafficMonitor instance = new TrafficMonitor();
    public final Stats stats = new Stats();

    public static TrafficMonitor getInstance() {
        return instance;
    }

    public Stats getStats() {
        return stats;
    }

    public static final class Stats {
        public long bytesIn;
        public long bytesOut;

        public synchronized void reset() {
            bytesIn = 0;
            bytesOut = 0;
        }
    }
}
