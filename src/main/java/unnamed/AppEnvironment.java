/*
 * Small helpers around an Android context: a reflective typeface swap that uses the instance's
 * context, and static helpers for checking the network and showing toasts, which take a context or
 * use the application instance.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import app.pridevex.vpncore.toofansshvpn.PrideVexApplication;

import java.lang.reflect.Field;

// Process-wide helpers: network state, toasts and the app's default typeface.
public class AppEnvironment {
    public final Context context;

    public AppEnvironment(Context context) {
        this.context = context;
    }

    // Replaces the static typeface field named fieldName with the font asset at assetPath, if both exist.
    public void overrideTypeface(String fieldName, String assetPath) {
        try {
            // Any failure, such as a missing asset or an unknown field name, is swallowed and
            // leaves the field unchanged.
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            Field field = Typeface.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            // A null target works only for a static field; the new typeface is then seen by every
            // later read of that field in the process.
            field.set(null, typeface);
        } catch (Exception ignored) {
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null ConnectivityManager and a missing active network both count as no network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showToast(String title, String message) {
        Context context = PrideVexApplication.getInstance();
        // Title and message are joined as "title: message"; a null or empty title shows only the
        // message, and a null message shows as "null".
        String text = title == null || title.isEmpty() ? String.valueOf(message) : title + ": " + message;
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
