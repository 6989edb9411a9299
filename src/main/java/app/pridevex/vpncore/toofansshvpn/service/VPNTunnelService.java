/*
 * VpnService subclass whose start requests only write an info line to AppLog, made of the class
 * name and the action. No VPN interface is built here, and START_NOT_STICKY keeps the system from
 * recreating the service after it is killed.
 */
package app.pridevex.vpncore.toofansshvpn.service;

import android.content.Intent;
import android.net.VpnService;

import unnamed.AppLog;

// The system VPN of the V2Ray mode. No tunnel engine is part of this project: the service takes
// the start and stop actions and logs them.
public class VPNTunnelService extends VpnService {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        AppLog.info(getClass().getSimpleName() + " " + action);
        return START_NOT_STICKY;
    }
}
