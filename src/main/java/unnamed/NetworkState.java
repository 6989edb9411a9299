/*
 * Snapshots a network's connection flag and type, and compares two snapshots field by field. A
 * missing or disconnected NetworkInfo maps to not connected with type -1.
 */
package unnamed;

import android.net.NetworkInfo;

// The active network as VpnStatusController compares it: connected or not, and of which type.
public class NetworkState {
    public final boolean connected;
    public final int type;

    public NetworkState(boolean connected, int type) {
        this.connected = connected;
        this.type = type;
    }

    public static NetworkState fromInfo(NetworkInfo info) {
        return info != null && info.isConnected() ? new NetworkState(true, info.getType()) : new NetworkState(false, -1);
    }

    public boolean isActive() {
        return connected;
    }

    public boolean isInactive() {
        return !connected;
    }

    /**
     * True when either field differs. Connecting, disconnecting and switching between two
     * connected types all count as a change; other must not be null.
     */
    public boolean changedFrom(NetworkState other) {
        return connected != other.connected || type != other.type;
    }
}
