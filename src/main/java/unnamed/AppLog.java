/*
 * Process-wide static store of log entries and connection state. updateState is the one write path
 * for state: it stores the raw state and message, derives a ConnectionState by matching the
 * message against known status strings, appends the message as a WARNING entry and calls every
 * state listener on the caller's thread. A new state listener receives the current state as soon
 * as it registers. All lists are CopyOnWriteArrayList, so a listener may unregister during a
 * callback without a ConcurrentModificationException.
 */
package unnamed;

import android.content.Context;

import app.pridevex.vpncore.toofansshvpn.PrideVexApplication;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// The app's log and connection state: log lines, the current state and its listeners.
public class AppLog {
    // Digests of the known signing certificates; their values are hidden and not part of this project.
    public static byte[] signatureDigest = new byte[0];
    public static byte[] altSignatureDigest = new byte[0];

    // Set while the loaded profile forbids editing the settings.
    public static boolean locked = false;

    /**
     * Entries are kept in order of arrival; info, error and every state update append here, and
     * only clearLog removes entries.
     */
    public static final List<LocalizedMessage> entries = new CopyOnWriteArrayList<>();
    /**
     * This class only stores connection listeners; it sends them no traffic updates itself.
     */
    public static final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    public static final List<StateListener> stateListeners = new CopyOnWriteArrayList<>();

    /**
     * Starts empty and DISCONNECTED, so a listener registered before any update receives an empty
     * detail and the stoppedMessage id.
     */
    public static String state = "";
    public static String stateMessage = "";
    public static ConnectionState level = ConnectionState.DISCONNECTED;

    public enum Level {
        INFO(0), WARNING(1), ERROR(2);

        public final int value;

        Level(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static Level fromValue(int value) {
            for (Level level : values())
                if (level.value == value) return level;
            // Unknown values fall back to INFO, so fromValue(7) gives INFO.
            return INFO;
        }
    }

    public interface ConnectionListener {
        void onTrafficUpdate(long downRate, long downTotal, long upRate, long upTotal);
    }

    public interface StateListener {
        void onConnectionState(String status, String detail, int resId, ConnectionState level);
    }

    public static boolean isLocked() {
        return locked;
    }

    // A connection is wanted from the first state update until the state turns disconnected.
    public static boolean isEnabled() {
        return level != ConnectionState.DISCONNECTED;
    }

    public static void info(String message) {
        entries.add(new LocalizedMessage(Level.INFO, message));
    }

    public static void error(String message) {
        entries.add(new LocalizedMessage(Level.ERROR, message));
    }

    public static void clearLog() {
        entries.clear();
    }

    // Records a new state with its message and tells the state listeners.
    public static void updateState(String newState, String message) {
        state = newState;
        stateMessage = message;
        // The level must be set before the listeners run, because each one receives
        // statusResId(level).
        level = levelOf(message);
        entries.add(new LocalizedMessage(Level.WARNING, message));
        for (StateListener listener : stateListeners)
            listener.onConnectionState(newState, message, statusResId(level), level);
    }

    public static void notifyStopped() {
        // Keeps the last state and sets the stopped text, which levelOf maps to DISCONNECTED.
        updateState(state, PrideVexApplication.getStringRes(StringIds.stoppedStatus));
    }

    public static ConnectionState levelOf(String message) {
        Context context = PrideVexApplication.getInstance();
        // Matching is exact and case-sensitive against the strings of the current locale; any
        // other message, such as "Authenticating", counts as CONNECTING.
        for (int id : new int[]{StringIds.state_connected, StringIds.connectedStatus})
            if (context.getString(id).equals(message)) return ConnectionState.CONNECTED;
        for (int id : new int[]{StringIds.stoppedMessage, StringIds.stoppedStatus, StringIds.stopStatus, StringIds.stop_message, StringIds.networkUnavailable})
            if (context.getString(id).equals(message)) return ConnectionState.DISCONNECTED;
        return ConnectionState.CONNECTING;
    }

    public static ConnectionState currentStatus() {
        return level;
    }

    public static int statusResId(ConnectionState state) {
        // DISCONNECTED maps to stoppedMessage, which levelOf maps back to DISCONNECTED, so the
        // round trip keeps the level.
        if (state == ConnectionState.CONNECTED) return StringIds.connectedStatus;
        if (state == ConnectionState.CONNECTING) return StringIds.connectingStatus;
        return StringIds.stoppedMessage;
    }

    public static void registerConnectionListener(ConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public static void unregisterConnectionListener(ConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    public static void registerStateListener(StateListener listener) {
        stateListeners.add(listener);
        // The replay runs on the registering thread before the method returns, so the listener
        // starts in step with the current state.
        listener.onConnectionState(state, stateMessage, statusResId(level), level);
    }

    public static void unregisterStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }
}
