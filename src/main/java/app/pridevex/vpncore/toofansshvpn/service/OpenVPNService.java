/*
 * Started service that only reports states: each start request updates AppLog, using the intent's
 * action as the state. Any request that carries non-empty extras counts as a stop, reports the
 * stoppedStatus text and stops the service. Every other request, including a null intent, reports
 * the connectingStatus text. onBind returns null, so the service can be started but not bound.
 */
package app.pridevex.vpncore.toofansshvpn.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.AppLog;
import unnamed.StringIds;

// Stand-in for the OpenVPN engine, which is not part of this project: it takes the actions the app
// sends and reports them as states through the app's log: a request with the boolean stop extra
// stops it, any other starts it.
public class OpenVPNService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives a null action, which String.valueOf stores as the text "null".
        String action = intent == null ? null : intent.getAction();
        if (intent != null && intent.getExtras() != null && !intent.getExtras().isEmpty()) {
            AppLog.updateState(String.valueOf(action), getString(StringIds.stoppedStatus));
            stopSelf();
        } else {
            AppLog.updateState(String.valueOf(action), getString(StringIds.connectingStatus));
        }
        // START_NOT_STICKY: the system does not recreate the service on its own after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
