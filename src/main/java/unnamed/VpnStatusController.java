/*
 * Keeps the last NetworkState built from getNetworkInfo and, on every state-changed or refresh
 * callback, compares it with a fresh reading. startVpnService runs only when changedFrom reports a
 * difference, and the stored state is replaced afterwards in either case. startVpnService picks
 * the service and its action from the kind of transition and from the mode stored in VpnSettings.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import app.pridevex.vpncore.toofansshvpn.service.PrideVexService;
import app.pridevex.vpncore.toofansshvpn.service.OpenVPNService;

// Watches the network state and sends the matching action to the VPN service
// whenever that state changes
public class VpnStatusController extends VpnComponent implements PrefKeys {
    /**
     * Set in the constructor, so refreshState always has a previous reading to compare against.
     */
    public NetworkState state;

    public VpnStatusController(Context context) {
        super(context);
        this.state = readState();
    }

    @Override
    public void onStateChanged(Object value) {
        this.refreshState();
    }

    @Override
    public void onStateRefreshed(Object value) {
        this.refreshState();
    }

    /**
     * The order matters because startVpnService compares the old this.state with the new reading,
     * so the field may be replaced only after that call.
     */
    public final void refreshState() {
        NetworkState currentState = this.readState();
        if(this.state.changedFrom(currentState))
            this.startVpnService(currentState);
        this.state = currentState;
    }

    public final NetworkState readState() {
        return NetworkState.fromInfo(this.getNetworkInfo());
    }

    /**
     * Three transitions are handled: active to inactive, inactive to active, and any other change.
     * Each one sends an intent only when AppLog.isEnabled(), and the last also needs
     * AppEnvironment.isNetworkAvailable; otherwise the method returns without sending anything. In
     * fastVpnMode the intent targets OpenVPNService with only an action; otherwise it targets
     * PrideVexService with an action and an extra holding the state text.
     */
    public final void startVpnService(NetworkState newState) {
        VpnSettings settings = VpnSettings.getInstance(this.context);
        final boolean fastVpnMode = settings.getMode().equals(StringDecoder.decode(
        "",
        ""));
boolean sshvpnMode = settings.getMode().equals(StringDecoder.decode(
        "",
        ""));
boolean openvpnMode = settings.getMode().equals(StringDecoder.decode(
        "",
        ""));
    // When the mode equals either of the names checked for sshvpnMode and openvpnMode, nothing is
    // sent for any transition.
    if(!sshvpnMode && !openvpnMode){
        Intent serviceIntent;
        
        if(this.state.isActive() && newState.isInactive()) {
            if(AppLog.isEnabled()) {
                AppLog.updateState(StringDecoder.decode(
        "",
        ""), this.context.getResources().getString(StringIds.stateConnectedText));
            
        if (!fastVpnMode) {
        serviceIntent =
               new Intent(context, PrideVexService.class)
                .setAction(StringDecoder.decode(
        "",
        ""))
                .putExtra(StringDecoder.decode(
        "",
        ""),  context.getResources().getString(StringIds.stateConnectedText));
             } else {
                serviceIntent = new Intent(context, OpenVPNService.class).setAction(StringDecoder.decode(
        "",
        ""));

            }
            } else {
                return;
            }
        } else if(this.state.isInactive() && newState.isActive()) {
            if (AppLog.isEnabled()) {
                AppLog.clearLog();
                AppLog.updateState(StringDecoder.decode(
        "",
        ""), this.context.getResources().getString(StringIds.stateConnectingText));
                
        if (!fastVpnMode) {
        serviceIntent =
               new Intent(context, PrideVexService.class)
                .setAction(StringDecoder.decode(
        "",
        ""))
                .putExtra(StringDecoder.decode(
        "",
        ""),  context.getResources().getString(StringIds.stateConnectingText));
             } else {
                serviceIntent = new Intent(context, OpenVPNService.class).setAction(StringDecoder.decode(
        "",
        ""));

            }
            } else {
                return;
            }
        } else {
            // This branch covers any change that is neither of the two transitions above, and it
            // also requires the network to be reported as available.
            if (AppLog.isEnabled() && AppEnvironment.isNetworkAvailable(this.context)) {
                AppLog.clearLog();
                AppLog.updateState(StringDecoder.decode(
        "",
        ""), this.context.getResources().getString(StringIds.stateIdleText));
               
        if (!fastVpnMode) {
        serviceIntent =
               new Intent(context, PrideVexService.class)
                .setAction(StringDecoder.decode(
        "",
        ""))
                .putExtra(StringDecoder.decode(
        "",
        ""),  context.getResources().getString(StringIds.stateIdleText));
             } else {
                serviceIntent = new Intent(context, OpenVPNService.class).setAction(StringDecoder.decode(
        "",
        ""));

            }
            } else {
                return;
            }
        }

        // Every path that reaches this line has assigned serviceIntent; all the others returned
        // earlier.
        this.context.startService(serviceIntent);
    }
    }
}
