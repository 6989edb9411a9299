/*
 * Base class for receivers that track connectivity. register subscribes this object to
 * CONNECTIVITY_ACTION broadcasts on the stored context, onReceive passes each intent to the
 * subclass's onStateChanged, and getNetworkInfo lets subclasses read the active network. Call
 * register before unregister: Android throws IllegalArgumentException when a receiver that is not
 * registered is unregistered.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

// Base of the network watchers: registers for connectivity broadcasts and hands each on.
public abstract class VpnComponent extends BroadcastReceiver {
    public final Context context;

    public VpnComponent(Context context) {
        this.context = context;
    }

    public void register() {
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unregister() {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        onStateChanged(intent);
    }

    public NetworkInfo getNetworkInfo() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null both when the service is unavailable and when no network is active, so
        // callers see one value for both cases.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public abstract void onStateChanged(Object value);

    public abstract void onStateRefreshed(Object value);
}
