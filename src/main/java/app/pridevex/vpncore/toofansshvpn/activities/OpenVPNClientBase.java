/*
 * Base activity that gives subclasses short access to the VpnSettings instance for this context,
 * the application-wide SharedPreferences from PrideVexApplication, and resource strings by id.
 */
package app.pridevex.vpncore.toofansshvpn.activities;

import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

import app.pridevex.vpncore.toofansshvpn.PrideVexApplication;

import unnamed.VpnSettings;

// Base of the settings screens: their settings, preferences and strings.
public class OpenVPNClientBase extends AppCompatActivity {
    public VpnSettings getConfig() {
        return VpnSettings.getInstance(this);
    }

    public SharedPreferences getPref() {
        return PrideVexApplication.getPreferences();
    }

    public String resString(int id) {
        return getResources().getString(id);
    }
}
