/*
 * Click listener that keeps the entry dialog's input fields and its alert, so the save button can
 * pass them, together with the clicked view, to the static ConfigDialog.onSaveEntry.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

// Forwards the entry dialog's save click to ConfigDialog.onSaveEntry with the captured views.
public class ActionClickHandler implements View.OnClickListener {
    public final ConfigDialog dialog;
    public final EditText name, host, user, pass, addr, path, pub, shortId;
    public final AlertDialog alert;

    public ActionClickHandler(ConfigDialog dialog, EditText name, EditText host, EditText user, EditText pass,
                              EditText addr, EditText path, EditText pub, EditText shortId, AlertDialog alert) {
        this.dialog = dialog;
        this.name = name;
        this.host = host;
        this.user = user;
        this.pass = pass;
        this.addr = addr;
        this.path = path;
        this.pub = pub;
        this.shortId = shortId;
        this.alert = alert;
    }

    @Override
    public void onClick(View view) {
        // The argument order differs from the constructor's: addr and path come before user and
        // pass.
        ConfigDialog.onSaveEntry(dialog, name, host, addr, path, user, pass, pub, shortId, alert, view);
    }
}
