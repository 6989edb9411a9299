/*
 * Keeps the fields stored by ActionClickHandler and, on click, passes them with the clicked view
 * to the static ConfigDialog.onSaveEntryLegacy.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

// Forwards the second entry dialog's save click to ConfigDialog.onSaveEntryLegacy.
public final class SecondaryClickHandler extends ActionClickHandler {
    public SecondaryClickHandler(ConfigDialog dialog, EditText name, EditText host, EditText user, EditText pass,
                                 EditText addr, EditText path, EditText pub, EditText shortId, AlertDialog alert) {
        super(dialog, name, host, user, pass, addr, path, pub, shortId, alert);
    }

    @Override
    public void onClick(View view) {
        // The argument order differs from the constructor: addr and path come before user and
        // pass.
        ConfigDialog.onSaveEntryLegacy(dialog, name, host, addr, path, user, pass, pub, shortId, alert, view);
    }
}
