/*
 * Re-exports the app's generated string resource ids as fields of one class, so code in this
 * package can name them without importing R. Each value is an integer id, not text; callers turn
 * it into text through a Context, for example with getString.
 */
package unnamed;

import app.pridevex.vpncore.toofansshvpn.R;

// String resources.
public final class StringIds {
    public static final int MESSAGE_FORMAT = R.string.MESSAGE_FORMAT;
    public static final int advanceSettingsTitle = R.string.advanceSettingsTitle;
    public static final int build_info = R.string.build_info;
    public static final int channelDescription = R.string.channelDescription;
    public static final int channelName = R.string.channelName;
    public static final int closingStatus = R.string.closingStatus;
    public static final int connectedStatus = R.string.connectedStatus;
    /**
     * The tests set AppLog's state to this text to put the app in its connecting state before
     * checking that network events start PrideVexService.
     */
    public static final int connectingStatus = R.string.connectingStatus;
    public static final int defaultStatus = R.string.defaultStatus;
    public static final int errorDetail = R.string.errorDetail;
    public static final int errorStatus = R.string.errorStatus;
    public static final int errorTitle = R.string.errorTitle;
    public static final int keepAliveStatus = R.string.keepAliveStatus;
    public static final int networkUnavailable = R.string.networkUnavailable;
    public static final int noticeMessage = R.string.noticeMessage;
    public static final int proxyEstablishedText = R.string.proxyEstablishedText;
    public static final int startedStatus = R.string.startedStatus;
    /**
     * When the active network is lost, VpnStatusController starts PrideVexService with this text
     * as its extra, as PartsTest checks.
     */
    public static final int stateConnectedText = R.string.stateConnectedText;
    /**
     * A regained, connected network makes VpnStatusController send this text instead.
     */
    public static final int stateConnectingText = R.string.stateConnectingText;
    public static final int stateIdleText = R.string.stateIdleText;
    /**
     * The main screen's status view shows this text once AppLog reports this state, as
     * MainScreenTest checks.
     */
    public static final int state_connected = R.string.state_connected;
    public static final int state_starting = R.string.state_starting;
    public static final int stopStatus = R.string.stopStatus;
    public static final int stop_message = R.string.stop_message;
    public static final int stoppedMessage = R.string.stoppedMessage;
    public static final int stoppedStatus = R.string.stoppedStatus;
    public static final int stoppingStatus = R.string.stoppingStatus;
    public static final int trafficFormat = R.string.trafficFormat;
    public static final int wifiTethering_Title = R.string.wifiTethering_Title;
}
