package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.pridevex.vpncore.toofansshvpn.adapter.ConfigSpinnerAdapter;

/**
 * Forwards clicks to {@link ConfigSpinnerAdapter} together with the captured dialog views.
 */
public final class ConfigClickListener implements View.OnClickListener {
    public final ConfigSpinnerAdapter adp;
    public final EditText etName;
    public final EditText etHost;
    public final EditText etPort;
    public final EditText etKey;
    public final TextView tvStatus;
    public final String configName;
    public final androidx.appcompat.app.AlertDialog dialog;

    public ConfigClickListener(ConfigSpinnerAdapter adp, EditText etName, EditText etHost, EditText etPort, EditText etKey, TextView tvStatus, String configName, androidx.appcompat.app.AlertDialog dialog) {
        this.adp = adp;
        this.etName = etName;
        this.etHost = etHost;
        this.etPort = etPort;
        this.etKey = etKey;
        this.tvStatus = tvStatus;
        this.configName = configName;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.adp.handleConfigDialogClick(this.etName, this.etHost, this.etPort, this.etKey, this.tvStatus, this.configName, this.dialog, view);
    }
}
