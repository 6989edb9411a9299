/*
 * Receives broadcasts that may switch the start-on-boot setting. Then, only when logging is
 * enabled, a network is available and the proxy setting is on, it starts one of two VPN services.
 * The profile mode selects OpenVPNService or PrideVexService, and the keep-alive setting selects
 * whether a keep-alive request or a stop request is sent.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.pridevex.vpncore.toofansshvpn.service.PrideVexService;
import app.pridevex.vpncore.toofansshvpn.service.OpenVPNService;

public class ReceiverCompat extends BroadcastReceiver implements PrefKeys {
    @Override
    public void onReceive(Context context, Intent intent) {
        String cipherKey;
        String cipherText;
        Intent serviceIntent;
        String action = intent.getAction();
        VpnSettings defaultSettings = VpnSettings.getInstance(context);
        // Mode and proxy are read before the action is handled, so the start-on-boot change below
        // does not affect them.
        boolean isOvpnProfile = defaultSettings.getMode().equals(StringDecoder.decode("", ""));
        boolean useProxy = defaultSettings.isUsingProxy();
        // A null action skips the boot toggle but still falls through to the service logic.
        if (action != null) {
            if (StringDecoder.decode("", "").equals(action)) {
                defaultSettings.setStartOnBoot(true);
            } else if (StringDecoder.decode("", "").equals(action)) {
                defaultSettings.setStartOnBoot(false);
            }
        }
        // All three conditions must hold, otherwise the receiver starts nothing, whatever the
        // action was.
        if (AppLog.isEnabled() && AppEnvironment.isNetworkAvailable(context) && useProxy) {
            if (defaultSettings.isKeepAlive()) {
                // The log is cleared only on the keep-alive path, so a stop request leaves the
                // earlier entries in place.
                AppLog.clearLog();
                AppLog.updateState(StringDecoder.decode("", ""), context.getResources().getString(StringIds.keepAliveStatus));
                if (!isOvpnProfile) {
                    // PrideVexService gets the status text as an extra, while the OpenVPN intents
                    // carry only an action.
                    serviceIntent = new Intent(context, PrideVexService.class).setAction(StringDecoder.decode("", "")).putExtra(StringDecoder.decode("", ""), context.getResources().getString(StringIds.keepAliveStatus));
                } else {
                    cipherText = "";
                    cipherKey = "";
                    serviceIntent = new Intent(context, OpenVPNService.class).setAction(StringDecoder.decode(cipherText, cipherKey));
                }
            } else {
                AppLog.updateState(StringDecoder.decode("", ""), context.getResources().getString(StringIds.stopStatus));
                if (!isOvpnProfile) {
                    serviceIntent = new Intent(context, PrideVexService.class).setAction(StringDecoder.decode("", "")).putExtra(StringDecoder.decode("", ""), context.getResources().getString(StringIds.stopStatus));
                } else {
                    serviceIntent = new Intent(context, OpenVPNService.class).setAction(StringDecoder.decode("", ""));
                }
            }
            // serviceIntent is assigned in all four branches, so it is always set when this line
            // runs.
            context.startService(serviceIntent);
        }
    }
}
