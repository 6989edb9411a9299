/*
 * Robolectric tests for the advanceSettings screen: each builds the activity with open(), drives
 * its views directly and checks the VpnSettings singleton, the preferences, or a second screen
 * opened afterwards, since stored values outlive an activity. AppLog.locked is static and shared
 * by all tests, so the @After hook clears it or later tests would see a locked screen.
 */
package app.pridevex.vpncore.toofansshvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.pridevex.vpncore.toofansshvpn.activities.advanceSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import unnamed.AppLog;
import unnamed.VpnSettings;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    @After
    public void unlock() {
        AppLog.locked = false;
    }

    /**
     * setup() takes the activity through create, start and resume, so its listeners and stored
     * values are in place before a test touches any view.
     */
    advanceSettings open() {
        return Robolectric.buildActivity(advanceSettings.class).setup().get();
    }

    @Test
    public void fieldsAreStoredAndShownAgain() {
        advanceSettings screen = open();
        ((EditText) screen.findViewById(R.id.configNameInput)).setText("Home");
        ((EditText) screen.findViewById(R.id.hostInput)).setText("10.0.0.1:");
        ((EditText) screen.findViewById(R.id.portInput)).setText("8080");
        ((EditText) screen.findViewById(R.id.bufferSizeInput)).setText("4096");
        ((EditText) screen.findViewById(R.id.vpnDnsInput)).setText("1.1.1.1");
        // No save step happens: the settings are read right after setText, so the screen must
        // store each field as its text changes.
        VpnSettings settings = VpnSettings.getInstance(screen);
        assertEquals("Home", settings.getConfigName());
        assertEquals(4096, settings.getBufferSize());
        ((EditText) screen.findViewById(R.id.bufferSizeInput)).setText("99999999999");
        ((EditText) screen.findViewById(R.id.payloadSizeInput)).setText("big");
        // 99999999999 does not fit an int, and the buffer size stays 4096, so a value that cannot
        // be parsed leaves the last good one in place.
        assertEquals(4096, settings.getBufferSize());
        advanceSettings again = open();
        assertEquals("10.0.0.1", ((EditText) again.findViewById(R.id.hostInput)).getText().toString());
        assertEquals("8080", ((EditText) again.findViewById(R.id.portInput)).getText().toString());
        assertEquals("1.1.1.1", ((EditText) again.findViewById(R.id.vpnDnsInput)).getText().toString());
    }

    @Test
    public void rowClickTogglesOptionUnlessLocked() {
        advanceSettings screen = open();
        // The click goes to the row, not the checkbox, so the row itself must flip option 2.
        screen.findViewById(R.id.optionRow2).performClick();
        assertTrue(VpnSettings.getInstance(screen).isOption2Enabled());
        AppLog.locked = true;
        advanceSettings locked = open();
        locked.findViewById(R.id.optionRow2).performClick();
        // Option 2 was stored as on by the first click; it stays checked because a click on a
        // locked row must not flip it.
        assertTrue(((CheckBox) locked.findViewById(R.id.optionCheck2)).isChecked());
        assertFalse(locked.findViewById(R.id.configNameInput).isEnabled());
    }

    @Test
    public void credentialsDialogSaveAndResetUpdateLabels() {
        advanceSettings screen = open();
        screen.findViewById(R.id.tunnelingPrefsButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the dialog's button posted to the main looper before the label is read.
        ShadowLooper.idleMainLooper();
        TextView label = screen.findViewById(R.id.noneTunnelingText);
        assertEquals(PrideVexApplication.getPreferences().getString("", "?"), label.getText().toString());
        // commit() writes at once, so the dialog opened next sees "typed"; the neutral button must
        // still leave the label blank.
        PrideVexApplication.getPreferences().edit().putString("", "typed").commit();
        screen.findViewById(R.id.tunnelingPrefsButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("", label.getText().toString());
    }
}
