/*
 * Captures four input fields, a status view, a template string and a dialog when built, and on
 * each click hands all of them plus the clicked view to the adapter's handleConfigDialogClick, so
 * the handler works on the views captured with this listener.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.pridevex.vpncore.toofansshvpn.adapter.ConfigSpinnerAdapter;

/**
 * Forwards clicks to {@link ConfigSpinnerAdapter} together with the captured dialog views.
 */
public final class ConfigClickListener implements View.OnClickListener {
    public final ConfigSpinnerAdapter screen;
    public final EditText firstPart;
    public final EditText secondPart;
    public final EditText thirdPart;
    public final EditText fourthPart;
    public final TextView statusText;
    public final String template;
    public final androidx.appcompat.app.AlertDialog dialog;

    public ConfigClickListener(ConfigSpinnerAdapter screen, EditText firstPart, EditText secondPart, EditText thirdPart, EditText fourthPart, TextView statusText, String template, androidx.appcompat.app.AlertDialog dialog) {
        this.screen = screen;
        this.firstPart = firstPart;
        this.secondPart = secondPart;
        this.thirdPart = thirdPart;
        this.fourthPart = fourthPart;
        this.statusText = statusText;
        this.template = template;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // The clicked view goes last, after the captured values; the listener keeps no state
        // between clicks and ignores anything the handler returns.
        this.screen.handleConfigDialogClick(this.firstPart, this.secondPart, this.thirdPart, this.fourthPart, this.statusText, this.template, this.dialog, view);
    }
}
