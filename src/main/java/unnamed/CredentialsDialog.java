/*
 * Builds a non-cancelable dialog with two text fields, each prefilled from the application's
 * shared preferences, and writes their text back or overwrites it when a button is pressed. The
 * constructor assembles the whole dialog once, and show() displays it. setListener() must be
 * called before the positive or neutral button is pressed, because both handlers call the listener
 * right after writing. The editor is static, so each new instance replaces the editor that every
 * instance writes through.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.pridevex.vpncore.toofansshvpn.PrideVexApplication;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class CredentialsDialog {

    public SharedPreferences prefs;
    public androidx.appcompat.app.AlertDialog.Builder dialog;
    public static SharedPreferences.Editor editor;

    public Callback listener;

    public CredentialsDialog(Context context) {
        prefs = PrideVexApplication.getPreferences();
        // The static editor is reassigned on every construction, so the latest instance's
        // preferences editor serves all instances.
        editor = prefs.edit();

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        // setPadding takes pixels, so the 40-pixel side insets vary in physical size across screen
        // densities.
        container.setPadding(40, 0, 40, 0);
        container.setLayoutParams(layoutParams);

        TextInputLayout usernameLayout = new TextInputLayout(context);
        final TextInputEditText username = new TextInputEditText(context);
        username.setHint(StringDecoder.decode("", ""));
        // The field is prefilled with the stored value, and the decoded default is used when the
        // key has never been written.
        username.setText(prefs.getString(StringDecoder.decode("", ""),
                StringDecoder.decode("", "")));
        usernameLayout.addView(username);

        TextInputLayout passwordLayout = new TextInputLayout(context);
        final TextInputEditText password = new TextInputEditText(context);
        password.setHint(StringDecoder.decode("", ""));
        password.setText(prefs.getString(StringDecoder.decode("", ""),
                StringDecoder.decode("", "")));
        passwordLayout.addView(password);

        container.addView(usernameLayout);
        container.addView(passwordLayout);


        dialog = new androidx.appcompat.app.AlertDialog.Builder(context);
        // Back presses and taps outside cannot dismiss the dialog, so only the three buttons close
        // it.
        dialog.setCancelable(false);
        dialog.setTitle(StringDecoder.decode("", ""));
        dialog.setMessage(StringDecoder.decode("", ""));
        dialog.setView(container);

        // The lambda captures both field views, so pressing the button saves whatever text they
        // hold at that moment.
        dialog.setPositiveButton(StringDecoder.decode("", ""), (d, w) -> saveFields(username, password, d, w));
        // A null listener makes this button only dismiss the dialog, without writing preferences
        // or notifying the callback.
        dialog.setNegativeButton(StringDecoder.decode("", ""), null);
        dialog.setNeutralButton(StringDecoder.decode("", ""), (d, w) -> resetFields(d, w));
    }

    public final void saveFields(TextInputEditText username, TextInputEditText passwordWithOTP,
                            DialogInterface dialogInterface, int which) {
        // Each put is applied separately, and apply() updates the in-memory preferences at once
        // while writing to disk in the background.
        editor.putString(StringDecoder.decode("", ""), username.getText().toString()).apply();
        editor.putString(StringDecoder.decode("", ""), passwordWithOTP.getText().toString()).apply();
        // A null listener here throws, after both values have already been written.
        listener.onSave();
    }

    public final void resetFields(DialogInterface dialogInterface, int which) {
        // Both keys are overwritten with a decoded value rather than removed, so later reads
        // return that value instead of the getString default.
        editor.putString(StringDecoder.decode("", ""), StringDecoder.decode("", "")).apply();
        editor.putString(StringDecoder.decode("", ""), StringDecoder.decode("", "")).apply();
        listener.onReset();
    }

    public interface Callback {
        void onReset();
        void onSave();
    }

    public void setListener(Callback listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }
}
