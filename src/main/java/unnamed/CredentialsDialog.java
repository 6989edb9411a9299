package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.pridevex.vpncore.toofansshvpn.PrideVexApplication;

import com.google.android.material.textfield.TextInputLayout;

public class CredentialsDialog {

    public SharedPreferences prefs;
    public androidx.appcompat.app.AlertDialog.Builder dialog;
    public static SharedPreferences.Editor editor;

    public Callback listener;

    public CredentialsDialog(Context context) {
        prefs = PrideVexApplication.getPreferences();
        editor = prefs.edit();

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setPadding(40, 0, 40, 0);
        container.setLayoutParams(layoutParams);

        TextInputLayout usernameLayout = new TextInputLayout(context);
        final HintEditText username = new HintEditText(context);
        username.setHint(StringCodec.decode("", ""));
        username.setText(prefs.getString(StringCodec.decode("", ""),
                StringCodec.decode("", "")));
        usernameLayout.addView(username);

        TextInputLayout passwordLayout = new TextInputLayout(context);
        final HintEditText password = new HintEditText(context);
        password.setHint(StringCodec.decode("", ""));
        password.setText(prefs.getString(StringCodec.decode("", ""),
                StringCodec.decode("", "")));
        passwordLayout.addView(password);

        container.addView(usernameLayout);
        container.addView(passwordLayout);


        dialog = new androidx.appcompat.app.AlertDialog.Builder(context);
        dialog.setCancelable(false);
        dialog.setTitle(StringCodec.decode("", ""));
        dialog.setMessage(StringCodec.decode("", ""));
        dialog.setView(container);

        dialog.setPositiveButton(StringCodec.decode("", ""), (d, w) -> saveFields(username, password, d, w));
        dialog.setNegativeButton(StringCodec.decode("", ""), null);
        dialog.setNeutralButton(StringCodec.decode("", ""), (d, w) -> resetFields(d, w));
    }

    public final void saveFields(HintEditText username, HintEditText passwordWithOTP,
                            DialogInterface dialogInterface, int i) {
        String username1 = username.getText().toString();
        String passwordWithOtp1 = passwordWithOTP.getText().toString();
        editor.putString(StringCodec.decode("", ""), username1).apply();
        editor.putString(StringCodec.decode("", ""), passwordWithOtp1).apply();
        listener.onSave();
    }

    public final void resetFields(DialogInterface dialogInterface, int i) {
        editor.putString(StringCodec.decode("", ""), StringCodec.decode("", "")).apply();
        editor.putString(StringCodec.decode("", ""), StringCodec.decode("", "")).apply();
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
