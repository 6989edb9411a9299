/*
 * Splash screen that colours the status and navigation bars, shows its layout and opens
 * LoginActivity after 1000 ms.
 */
package app.pridevex.vpncore.toofansshvpn.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import unnamed.ColorIds;
import unnamed.LayoutIds;

@SuppressLint("NewApi")
public class SplashActivity extends AppCompatActivity {

    /**
     * Opens the login screen without a transition and finishes, so back does not return to the
     * splash.
     */
    public void openLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(getResources().getColor(ColorIds.STATUS_BAR_COLOR));
        getWindow().setNavigationBarColor(getResources().getColor(ColorIds.STATUS_BAR_COLOR));
        setContentView(LayoutIds.LAYOUT_SPLASH);
        new Handler().postDelayed(this::openLoginActivity, 1000);
    }
}
