/*
 * Sets up process-wide state when the app process starts. onCreate stores the instance, opens the
 * app and default preferences, and records whether the stored version marker differs from 31. It
 * then initialises the file helper, the VPN settings, the typeface and MMKV storage. The static
 * getters hand these objects to the rest of the app, so they return null, and getPreferences and
 * getStringRes throw, if called before onCreate has run.
 */
package app.pridevex.vpncore.toofansshvpn;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.preference.PreferenceManager;

import app.pridevex.vpncore.toofansshvpn.activities.OpenVPNClient;
import app.pridevex.vpncore.toofansshvpn.utils.FileUtils;

import com.tencent.mmkv.MMKV;

import unnamed.AppEnvironment;
import unnamed.CrashReporter;
import unnamed.StringDecoder;
import unnamed.VpnSettings;

public class PrideVexApplication extends Application {
    /**
     * Set in onCreate; every static helper below reads it, so none of them can be used before
     * that.
     */
    public static PrideVexApplication instance;
    public static SharedPreferences defaultPrefs;
    public static SharedPreferences appPrefs;
    public static final String KEY_VERSION = StringDecoder.decode("", "");
    public static final String PREFS_NAME = StringDecoder.decode("", "");
    public static boolean needsUpgrade = false;

    public static PrideVexApplication getInstance() {
        return instance;
    }

    public static SharedPreferences getDefaultPrefs() {
        return defaultPrefs;
    }

    public static SharedPreferences getAppPrefs() {
        return appPrefs;
    }

    // The screens' and dialogs' own settings, kept apart from the default and app preferences.
    public static SharedPreferences getPreferences() {
        return instance.getSharedPreferences("settings", MODE_PRIVATE);
    }

    public static String getStringRes(int id) {
        return instance.getResources().getString(id);
    }

    /**
     * On API 28 and later this asks for signing certificates, and on older releases for the legacy
     * signatures flag. It returns null when the package is not installed, after printing the stack
     * trace.
     */
    public PackageInfo packageInfoFor(String app)
    {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                return getPackageManager().getPackageInfo(app, PackageManager.GET_SIGNING_CERTIFICATES);
            else
                return getPackageManager().getPackageInfo(app, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that the calls below, and anything they start, can already reach the
        // static getters.
        instance = this;
        CrashReporter.install(this);
        appPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A stored version other than 31 marks the first start after an upgrade.
        needsUpgrade = defaultPrefs.getInt(KEY_VERSION, 0) != 31;
        // The default of 0 means a fresh install also counts. A stored 0 or 30 gives true and
        // writes 31, so the next start reads 31 and gives false.
        if (needsUpgrade)
            defaultPrefs.edit().putInt(KEY_VERSION, 31).apply();
        FileUtils.setContext();
        VpnSettings.getInstance(this);
        // Registers OpenVPNClient with the settings singleton created on the line above.
        VpnSettings.setActivityClass(OpenVPNClient.class);
        new AppEnvironment(this).overrideTypeface(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        MMKV.initialize(this);
    }
}
