/*
 * Checks the launch path: the splash screen must open LoginActivity and finish itself exactly one
 * second after start-up, and the intent it sends must be enough to start the login screen. Both
 * screens' text is then printed for reading, with no assertion on it.
 */
package app.pridevex.vpncore.toofansshvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import app.pridevex.vpncore.toofansshvpn.activities.LoginActivity;
import app.pridevex.vpncore.toofansshvpn.activities.SplashActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensLoginAfterOneSecond() {
        assertTrue(PrideVexApplication.needsUpgrade);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // The main looper's clock is advanced by hand: at 800 ms nothing has started, and the next
        // 200 ms reach 1000 ms, when LoginActivity must be started.
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // The casts assume the splash layout's first child is a ViewGroup whose first child is a
        // TextView; otherwise this line throws.
        System.out.println("Launcher screen shows: " + ((TextView) ((ViewGroup) ((ViewGroup) splash.get().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).getText());
        System.out.println("Login screen shows: " + ((TextView) login.findViewById(R.id.ACCOUNT_INPUT)).getHint() + ", "
                + ((TextView) login.findViewById(R.id.PASSWORD_INPUT)).getHint() + ", [" + ((TextView) login.findViewById(R.id.LOGIN_BUTTON)).getText() + "]");
    }
}
