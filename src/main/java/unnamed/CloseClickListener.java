/*
 * Click listener that hands its alert and the clicked view to the static
 * ConfigDialog.dismissDialog.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

// Closes the entry dialog through ConfigDialog.dismissDialog.
public final class CloseClickListener implements View.OnClickListener {
    public final ConfigDialog dialog;
    public final AlertDialog alert;

    public CloseClickListener(ConfigDialog dialog, AlertDialog alert) {
        this.dialog = dialog;
        this.alert = alert;
    }

    @Override
    public void onClick(View view) {
        ConfigDialog.dismissDialog(alert, view);
    }
}
