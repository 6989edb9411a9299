/*
 * Lets the user share the VPN connection with other devices by running ProxyService on a chosen
 * local port and showing the address clients should use. onCreate sets up preferences, the layout
 * and the toolbar, then calls bindViews and then bindListeners; bindViews reads the saved port
 * from prefs, so prefs must be assigned first. Starting checks the port text, the local IPv4
 * address and whether the port is free, in that order, before launching the service. The static
 * ProxyService.running flag decides which of the start and stop buttons is shown when the screen
 * opens.
 */
package app.pridevex.vpncore.toofansshvpn.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.pridevex.vpncore.toofansshvpn.service.ProxyService;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

import unnamed.AnimIds;
import unnamed.DrawableIds;
import unnamed.LayoutIds;
import unnamed.StringDecoder;
import unnamed.StringIds;
import unnamed.ViewIds;

public class wifiTethering extends OpenVPNClientBase {
    public Button startButton;
    public Button stopButton;
    public Button helpButton;
    public Button refreshButton;
    public EditText portField;
    public TextView hintText;
    public TextView addressText;
    public ImageView settingsIcon;

    /**
     * Assigned in onCreate before bindViews reads the saved port from it and before startSharing
     * writes the port back.
     */
    public SharedPreferences prefs;

    // Checks whether the given port can be bound locally.
    public static class PortCheckTask extends AsyncTask<Integer, Void, Boolean> {

        /**
         * Binding a ServerSocket to the port and closing it at once shows that the port was free
         * at that moment; any exception, such as the port being in use or out of range, yields
         * false instead of propagating.
         */
        public Boolean isPortAvailable(final Integer... param) {
            try {
                new ServerSocket(param[0]).close();
                return true;
            } catch (final Exception ex) {
                return false;
            }
        }

        @Override
        public Boolean doInBackground(final Integer... param) {
            return this.isPortAvailable(param);
        }
    }

    /**
     * Each guard returns early with a hint message, so the service is started, the port saved and
     * the UI switched to the running state only when all of them pass.
     */
    private void startSharing() {
        // Text that fails the decoded pattern stops here, before the parse below.
        if (!portField.getText().toString().matches(StringDecoder.decode("", ""))) {
            hintText.setText(StringDecoder.decode("", ""));
            addressText.setText("");
            return;
        }

        int portNumber = Integer.parseInt(portField.getText().toString());
        String ipAddress = getLocalIpAddress(true);

        // An address without the decoded prefix sends the user to the settings screen instead of
        // starting the service.
        if (!(ipAddress.trim().startsWith(StringDecoder.decode("", "")))) {
            openSettings();
            return;
        }

        try {
            // get() waits for the background check, so the decision below uses a finished result;
            // the calling thread is held until then.
            boolean portAvailable = new PortCheckTask().execute(portNumber).get();

            if (!portAvailable) {
                refreshButton.setVisibility(View.GONE);
                hintText.setText(StringDecoder.decode("", ""));
                addressText.setText("");
                return;
            }
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
            hintText.setText(StringDecoder.decode("", ""));
            addressText.setText("");
            return;
        }

        Intent serviceIntent = new Intent(this, ProxyService.class);
        // The port reaches ProxyService as an int extra under the decoded key.
        serviceIntent.putExtra(StringDecoder.decode("", ""), portNumber);

        // Saved under the key that bindViews reads, so the next launch prefills the same port.
        prefs.edit().putString(StringDecoder.decode("", ""), portField.getText().toString()).apply();

        startService(serviceIntent);

        hintText.setText(StringDecoder.decode("", ""));
        // The address is looked up again here and formatted together with the port, for example
        // the detected IPv4 address with 8080.
        addressText.setText(String.format(StringDecoder.decode("", ""), getLocalIpAddress(true), portNumber));

        startButton.setVisibility(View.GONE);
        stopButton.setVisibility(View.VISIBLE);

        // Locked while sharing so the shown port matches the running service; stopSharing unlocks
        // it.
        portField.setEnabled(false);
    }

    /**
     * Also called from the toolbar navigation handler before finish. Both branches show the start
     * button, and the field is re-enabled at the end whatever the running flag says.
     */
    private void stopSharing() {
        stopService(new Intent(this, ProxyService.class));
        hintText.setText(StringDecoder.decode("", ""));
        addressText.setText("");

        if (ProxyService.running) {
            startButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);

            portField.setEnabled(false);
        } else {
            startButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);
        }

        portField.setEnabled(true);
    }

    // Returns the first non-loopback IPv4 address, or the first IPv6 address without zone id.
    public String getLocalIpAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    // Interfaces and addresses are scanned in enumeration order, and the first
                    // match wins.
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        // Only IPv6 text forms contain a colon, so its absence marks IPv4.
                        boolean isIPv4 = sAddr.indexOf(':') < 0;

                        if (useIPv4) {
                            if (isIPv4) return sAddr;
                        } else {
                            if (!isIPv4) {
                                // A scope suffix after '%' is cut off and the rest upper-cased,
                                // e.g. fe80::1%wlan0 becomes FE80::1.
                                int delim = sAddr.indexOf('%');
                                return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {

        }
        // Reached when no address matches or enumeration throws, so callers get an empty string.
        return "";
    }

    public static void dismissDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * The dialog cannot be cancelled by back-press or an outside tap; tapping the highlight box is
     * what closes it.
     */
    private void showInfoDialog(String title, String message) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(LayoutIds.dialog_highlight_box, null);

        AlertDialog dialog = new AlertDialog.Builder(this).create();

        RelativeLayout highlightBox = dialogView.findViewById(ViewIds.highlight_box);
        TextView titleTextView = dialogView.findViewById(ViewIds.title_text_view);
        TextView messageTextView = dialogView.findViewById(ViewIds.message_text_view);
        TextView highlightButton = dialogView.findViewById(ViewIds.highlight_button);

        messageTextView.setTextColor(getConfig().getTextColor());
        dialogView.findViewById(ViewIds.settings_title_bar).setBackgroundColor(getConfig().getPrimaryThemeColor());
        highlightBox.setBackgroundTintList(ColorStateList.valueOf(getConfig().getPrimaryThemeColor()));
        titleTextView.setText(title);
        highlightButton.setText(StringDecoder.decode("", ""));

        dialogView.findViewById(ViewIds.dialog_hint_image).setVisibility(View.GONE);

        highlightBox.setOnClickListener(v -> dismissDialog(dialog, v));
        // Newlines are swapped for the decoded replacement before HTML parsing, since
        // Html.fromHtml otherwise treats plain newlines as whitespace.
        messageTextView.setText(Html.fromHtml(message.replace("\n", StringDecoder.decode("", ""))));

        dialog.setView(dialogView);
        dialog.setCancelable(false);
        // The window exists once create() has run, so the animation can be set before show().
        dialog.getWindow().getAttributes().windowAnimations = AnimIds.dialog_animation;

        dialog.show();
    }

    public final void bindViews() {
        portField = findViewById(ViewIds.ports_edittext_port);
        startButton = findViewById(ViewIds.start_proxy_btn);
        stopButton = findViewById(ViewIds.stop_proxy_btn);
        settingsIcon = findViewById(ViewIds.wifi_tethering_config);
        hintText = findViewById(ViewIds.hint_text_view);
        addressText = findViewById(ViewIds.address_text_view);
        helpButton = findViewById(ViewIds.wifi_tethering_info);
        refreshButton = findViewById(ViewIds.wifi_tethering_refresh);

        settingsIcon.setColorFilter(getConfig().isDarkTheme() ? Color.WHITE : Color.BLACK, PorterDuff.Mode.SRC_IN);
        // Visibility follows the static running flag, so reopening the screen while the service
        // runs shows the stop button and a locked port field.
        if (ProxyService.running) {
            startButton.setVisibility(View.GONE);
            stopButton.setVisibility(View.VISIBLE);

            portField.setEnabled(false);
        } else {
            startButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);
        }

        // Prefills the saved port, falling back to a decoded default when nothing has been stored
        // yet.
        portField.setText(prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));

        findViewById(ViewIds.proxy_toggle_container).setBackgroundTintList(ColorStateList.valueOf(getConfig().getPrimaryThemeColor()));
        findViewById(ViewIds.hint_text_container).setBackgroundTintList(ColorStateList.valueOf(getConfig().getPrimaryThemeColor()));
        helpButton.setBackgroundTintList(ColorStateList.valueOf(getConfig().getPrimaryThemeColor()));
        refreshButton.setBackgroundTintList(ColorStateList.valueOf(getConfig().getPrimaryThemeColor()));
    }

    /**
     * Requires bindViews first, since every listener is attached to a field that bindViews
     * assigns.
     */
    public final void bindListeners() {
        settingsIcon.setOnClickListener(this::onSettingsClick);
        refreshButton.setOnClickListener(this::onRefreshClick);
        helpButton.setOnClickListener(this::onHelpClick);
        startButton.setOnClickListener(this::onStartClick);
        stopButton.setOnClickListener(this::onStopClick);
    }

    public final void onSettingsClick(View v) {
        openSettings();
    }

    public final void onRefreshClick(View v) {
        refresh();
    }

    public final void onHelpClick(View v) {
        // Title and message are HTML-parsed here and flattened to plain strings; showInfoDialog
        // then parses the message again after its newline replacement.
        showInfoDialog(
                String.valueOf(
                        Html.fromHtml(StringDecoder.decode("", ""))
                ),
                String.valueOf(
                        Html.fromHtml(StringDecoder.decode("", ""))
                )
        );
    }

    public final void onStartClick(View v) {
        startSharing();
    }

    public final void onStopClick(View v) {
        stopSharing();
    }

    /**
     * Opens an activity named by a decoded package and class name. startSharing also falls back to
     * it when no suitable address is found.
     */
    public final void openSettings() {
        Intent intent = new Intent();
        intent.setClassName(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        startActivity(intent);
    }

    /**
     * recreate() rebuilds the activity, rerunning onCreate so the button visibility and the saved
     * port are read afresh.
     */
    public void refresh() {
        recreate();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        getWindow().setStatusBarColor(getConfig().getPrimaryThemeColor());
        // Must come before bindViews, which reads the stored port through this field.
        prefs = getSharedPreferences(StringDecoder.decode("", ""), Context.MODE_PRIVATE);

        setContentView(LayoutIds.proxy_settings);

        Toolbar toolbar = findViewById(ViewIds.toolbar);

        toolbar.setTitle(resString(StringIds.wifiTethering_Title));

        toolbar.setSubtitle(StringDecoder.decode("", ""));
        toolbar.setBackgroundColor(getConfig().getPrimaryThemeColor());
        toolbar.setTitleTextColor(getConfig().isDarkTheme() ? Color.BLACK : Color.WHITE);
        toolbar.setSubtitleTextColor(getConfig().isDarkTheme() ? Color.BLACK : Color.WHITE);

        toolbar.setNavigationIcon(getConfig().isDarkTheme() ? DrawableIds.navigation_icon_dark : DrawableIds.navigation_icon_light);
        setSupportActionBar(toolbar);

        // Leaving through the toolbar arrow stops the proxy first, so sharing does not outlive
        // this screen by that path.
        toolbar.setNavigationOnClickListener(view -> {
            stopSharing();
            finish();
        });

        bindViews();
        bindListeners();
    }
}
