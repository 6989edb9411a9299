/*
 * The three connection levels that AppLog derives from status messages and passes to its state
 * listeners.
 */
package unnamed;

public enum ConnectionState {
    CONNECTED, CONNECTING, DISCONNECTED
}
