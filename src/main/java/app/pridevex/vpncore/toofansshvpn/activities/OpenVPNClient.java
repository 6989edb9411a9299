/*
 * Main activity that binds to PrideVexService for as long as the screen lives. Connect starts that
 * service with its start action, and disconnect asks the bound instance to shut down. On create it
 * registers as an AppLog state listener, which replays the current state at once; every later
 * state change is posted to the main thread to refresh the StateHolder's status and the status
 * text. startOpenVPN is the VpnStartListener method this activity hands to the service when the
 * binding connects, and it starts OpenVPNService. onDestroy undoes onCreate in reverse: listener
 * removed first, then the service unbound.
 */
package app.pridevex.vpncore.toofansshvpn.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import app.pridevex.vpncore.toofansshvpn.PrideVexApplication;
import app.pridevex.vpncore.toofansshvpn.R;
import app.pridevex.vpncore.toofansshvpn.adapter.ConfigSpinnerAdapter;
import app.pridevex.vpncore.toofansshvpn.service.OpenVPNService;
import app.pridevex.vpncore.toofansshvpn.service.PrideVexService;

import unnamed.AppLog;
import unnamed.ConnectionState;
import unnamed.StateHolder;
import unnamed.StringDecoder;
import unnamed.UrlUtils;

// Main screen: connects and disconnects through PrideVexService and shows the log's state.
public class OpenVPNClient extends OpenVPNClientBase implements PrideVexService.VpnStartListener, AppLog.StateListener {
    public static final String LIST_TYPE_EXTRA = StringDecoder.decode("", "");
    public static final String CONFIG_LIST = "0";

    /**
     * Null until the binding connects, and null again after the service disconnects, which is why
     * disconnect checks it first.
     */
    public PrideVexService service;
    public StateHolder state;
    public TextView statusText;
    /**
     * Handler on the main looper: AppLog.updateState calls listeners on whatever thread calls it,
     * so view changes are posted through this handler.
     */
    public final Handler uiThread = new Handler(Looper.getMainLooper());

    public final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder is cast to PrideVexService.LocalBinder, and registering this activity as
            // the service's listener is what lets the service reach startOpenVPN.
            service = ((PrideVexService.LocalBinder) binder).getService();
            service.setListener(OpenVPNClient.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    // The device token sent with the sign-in data.
    public static String uiHandler() {
        // Reads the device's Settings.Secure ANDROID_ID; a null result becomes an empty string, so
        // callers never receive null.
        String id = Settings.Secure.getString(PrideVexApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getClientVersion() {
        try {
            PrideVexApplication app = PrideVexApplication.getInstance();
            // The version name comes from the package manager's info for the app's own package; if
            // that package cannot be found, an empty string is returned.
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String transformToken(String token) throws Exception {
        // String.valueOf turns a null token into the text "null" before hashing, so a null input
        // is hashed instead of throwing here.
        return UrlUtils.computeHash(String.valueOf(token));
    }

    // Activation is granted by the licence service, which is not part of this project.
    public static boolean isActivated() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The StateHolder comes from a ViewModelProvider built from this activity's store, factory
        // and creation-extras helpers; state and statusText must be assigned before the listener
        // registration below.
        state = new ViewModelProvider(new ActivityViewModelStore(this).invoke(), new ActivityViewModelFactory(this).invoke(),
                new ViewModelCreationExtras(null, this).invoke()).get(StateHolder.class);
        statusText = findViewById(R.id.status_text);
        findViewById(R.id.connect_button).setOnClickListener(v -> connect());
        findViewById(R.id.disconnect_button).setOnClickListener(v -> disconnect());
        findViewById(R.id.settings_button).setOnClickListener(v -> startActivity(new Intent(this, advanceSettings.class)));
        findViewById(R.id.tethering_button).setOnClickListener(v -> startActivity(new Intent(this, wifiTethering.class)));
        findViewById(R.id.configs_button).setOnClickListener(v -> startActivity(new Intent(this, ConfigSpinnerAdapter.class).putExtra(LIST_TYPE_EXTRA, CONFIG_LIST)));
        // The binding completes asynchronously, so service can still be null for some time after
        // this call; BIND_AUTO_CREATE creates the service if it is not running.
        bindService(new Intent(this, PrideVexService.class), connection, Context.BIND_AUTO_CREATE);
        // Registration calls onConnectionState at once with the current state, which is why the
        // view and StateHolder are set up above this line.
        AppLog.registerStateListener(this);
    }

    @Override
    public void onDestroy() {
        AppLog.unregisterStateListener(this);
        unbindService(connection);
        super.onDestroy();
    }

    public void connect() {
        // Connecting goes through startService with startAction instead of the bound instance, so
        // it works even before the binding has delivered service.
        startService(new Intent(this, PrideVexService.class).setAction(PrideVexService.startAction));
    }

    public void disconnect() {
        // Does nothing while unbound or while PrideVexService.isRunning is false.
        if (service != null && PrideVexService.isRunning) service.shutdownVpn();
    }

    @Override
    public void startOpenVPN() {
        startService(new Intent(this, OpenVPNService.class).setAction(PrideVexService.openVpnAction));
    }

    @Override
    public void onConnectionState(String status, String detail, int resId, ConnectionState level) {
        uiThread.post(() -> {
            // An empty detail falls back to the string for the level's resource id; for example,
            // before any update AppLog reports an empty message with DISCONNECTED, so the text of
            // StringIds.stoppedMessage is shown.
            state.status = detail.isEmpty() ? getString(resId) : detail;
            statusText.setText(state.status);
        });
    }
}
