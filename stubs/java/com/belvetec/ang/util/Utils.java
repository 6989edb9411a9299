// Stand-in for the V2Ray helpers of com.belvetec.ang, which are not part of this project:
// starting and stopping the V2Ray service becomes starting and stopping the app's VPNTunnelService.
package com.belvetec.ang.util;

import android.content.Context;
import android.content.Intent;

import app.pridevex.vpncore.toofansshvpn.service.VPNTunnelService;

public class Utils {
    public static void startV2RayService(Context context) {
        context.startService(new Intent(context, VPNTunnelService.class));
    }

    public static void stopV2RayVService(Context context) {
        context.stopService(new Intent(context, VPNTunnelService.class));
    }
}
