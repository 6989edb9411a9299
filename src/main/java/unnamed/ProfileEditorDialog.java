/*
 * Builds a non-cancelable themed dialog for creating or editing a connection profile, and hands
 * the result to a caller as a JSONObject. A caller first fills the view, with inflateView for a
 * blank form or loadFromJson to prefill it from an existing object, and then calls bindButtons and
 * show. bindButtons reads rootView, so it must come after one of the two fill methods. Inside the
 * dialog, a listener on the type spinner shows or hides field groups for each position, the
 * checkboxes toggle optional panels, and a date picker sets expiryMillis. saveProfile reads the
 * fields back into a new JSONObject, passes several values through FileUtils helpers, gives the
 * object to the ConfigCallback and closes the dialog.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.pridevex.vpncore.toofansshvpn.PrideVexApplication;
import app.pridevex.vpncore.toofansshvpn.utils.FileUtils;

import com.google.android.material.textfield.TextInputLayout;

import java.text.DateFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Keeps the views found in rootView as fields so the listeners, the date picker and saveProfile
 * can reach them after inflation. Each fill method inflates a fresh layout and reassigns these
 * fields from it, so a listener reads whichever views were bound most recently.
 */
public class ProfileEditorDialog implements PrefKeys {
    public final Context context;
    public final VpnSettings themeManager;
    public final SharedPreferences prefs;
    /**
     * Created once in the constructor and reused. Each fill method replaces its content view
     * through setView.
     */
    public final AlertDialog dialog;
    /**
     * Null until inflateView or loadFromJson runs. bindButtons, both visibility listeners and the
     * sync handlers dereference it without a check.
     */
    public View rootView;

    /**
     * Passed to formatTime by the picker and by saveProfile. Because -100 is not 0, 1 or 2,
     * formatTime takes its last branch and returns the current time in the device's system time
     * format.
     */
    public final int timeFormat = -100;
    public CheckBox autoCheck;
    public CheckBox advancedCheck;
    public CheckBox expiryCheck;

    public EditText nameInput;
    public EditText passwordInput;
    public Spinner assetSpinner;
    public Spinner protocolSpinner;
    public Spinner typeSpinner;
    public Spinner methodSpinner;
    public EditText secretInput;
    public TextView expiryText;
    public EditText serverInput;
    public EditText portInput;
    public EditText authInput;
    public EditText remarkInput;
    public EditText commentInput;
    public EditText cookieInput;
    public EditText pathInput;
    public EditText idInput;
    public EditText certInput;
    public EditText keyFileInput;
    public EditText extraInput;
    /**
     * Zero means no expiry is chosen. The picker sets it to the chosen day at the current time of
     * day, and unchecking or cancelling resets it to zero. saveProfile writes it before a
     * separator and a time string.
     */
    public long expiryMillis = 0;
    public TextInputLayout expiryLayout;
    public EditText notesInput;
    /**
     * inflateView sets this to true for a new form, and loadFromJson sets it from whether the JSON
     * holds a particular key. When it is true, saveProfile writes one extra entry with the value
     * true.
     */
    public boolean hasSavedExpiry = false;

    /**
     * setCancelable(false) stops the back key and outside touches from closing the dialog. The
     * shown code closes it through dismissDialog on the cancel button or after a successful save.
     */
    public ProfileEditorDialog(Context context) {
        this.context = context;
        themeManager = VpnSettings.getInstance(context);
        prefs = PrideVexApplication.getPreferences();
        dialog = new AlertDialog.Builder(context, themeManager.getAlertColor()).create();
        dialog.setCancelable(false);
    }

    /**
     * Static accessor used from the anonymous spinner listener. It reads the field at call time,
     * so it returns the checkbox from the latest inflation.
     */
    public static CheckBox getAutoCheck(ProfileEditorDialog editor) {
        return editor.autoCheck;
    }

    /**
     * Static accessor that returns the current rootView. It is null if neither fill method has
     * run.
     */
    public static View getRootView(ProfileEditorDialog editor) {
        return editor.rootView;
    }

    /**
     * Call this after a fill method and bindButtons; without a fill, the dialog has no content
     * view.
     */
    public void show() {
        dialog.show();
    }

    /**
     * Needs rootView, so call it after inflateView or loadFromJson; before that it throws a
     * NullPointerException. The save lambda captures the callback, and saveProfile later delivers
     * the built JSONObject to it.
     */
    public void bindButtons(ConfigCallback callback) {
        rootView.findViewById(ViewIds.cancelButton).setOnClickListener(this::dismissDialog);
        rootView.findViewById(ViewIds.saveButton).setOnClickListener(view -> saveProfile(callback, view));
    }

    /**
     * Prepares a blank form: it inflates the layout, themes it, binds the views and attaches the
     * listeners.
     */
    public void inflateView() {
        // Inflated with no parent. The view is attached later through dialog.setView at the end of
        // this method.
        rootView = LayoutInflater.from(context).inflate(LayoutIds.profileEditor, null);

        // The header, the title text and the save button tint all take the theme's background
        // color.
        rootView.findViewById(ViewIds.headerView).setBackgroundColor(themeManager.getBackgroundColor());

        ((TextView) rootView.findViewById(ViewIds.titleText))
                .setTextColor(themeManager.getBackgroundColor());

        rootView.findViewById(ViewIds.saveButton)
                .setBackgroundTintList(ColorStateList.valueOf(themeManager.getBackgroundColor()));

        nameInput = rootView.findViewById(ViewIds.nameEdit);
        passwordInput = rootView.findViewById(ViewIds.passwordEdit);
        assetSpinner = rootView.findViewById(ViewIds.assetSpinner);
        protocolSpinner = rootView.findViewById(ViewIds.protocolSpinner);
        methodSpinner = rootView.findViewById(ViewIds.methodSpinner);
        secretInput = rootView.findViewById(ViewIds.secretEdit);
        serverInput = rootView.findViewById(ViewIds.serverEdit);
        portInput = rootView.findViewById(ViewIds.portEdit);
        authInput = rootView.findViewById(ViewIds.authEdit);
        remarkInput = rootView.findViewById(ViewIds.remarkEdit);
        commentInput = rootView.findViewById(ViewIds.commentEdit);
        idInput = rootView.findViewById(ViewIds.idEdit);
        cookieInput = rootView.findViewById(ViewIds.cookieEdit);
        pathInput = rootView.findViewById(ViewIds.pathEdit);
        certInput = rootView.findViewById(ViewIds.certEdit);
        keyFileInput = rootView.findViewById(ViewIds.keyFileEdit);
        advancedCheck = rootView.findViewById(ViewIds.advancedCheck);
        autoCheck = rootView.findViewById(ViewIds.autoCheck);
        expiryCheck = rootView.findViewById(ViewIds.expiryCheck);

        notesInput = rootView.findViewById(ViewIds.notesEdit);

        expiryLayout = rootView.findViewById(ViewIds.expiryLayout);
        expiryText = rootView.findViewById(ViewIds.expiryText);

        expiryLayout.setBoxStrokeColor(themeManager.getBackgroundColor());
        advancedCheck.setTextColor(themeManager.getBackgroundColor());
        autoCheck.setTextColor(themeManager.getBackgroundColor());
        expiryCheck.setTextColor(themeManager.getBackgroundColor());
        // Fixes the checkbox and expiry text sizes at 8 density-independent pixels, whatever the
        // layout declares.
        advancedCheck.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        autoCheck.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        expiryCheck.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        expiryText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);

        // Text that sits on a theme-colored background is black in the dark theme and white
        // otherwise.
        expiryText.setTextColor(themeManager.isDarkTheme() ? Color.BLACK : Color.WHITE);

        ((TextView) rootView.findViewById(ViewIds.infoText)).setTextColor(themeManager.isDarkTheme() ? Color.BLACK : Color.WHITE);

        ((TextView) rootView.findViewById(ViewIds.captionText)).setTextColor(themeManager.isDarkTheme() ? Color.BLACK : Color.WHITE);

        advancedCheck.setButtonTintList(ColorStateList.valueOf(themeManager.getBackgroundColor()));
        autoCheck.setButtonTintList(ColorStateList.valueOf(themeManager.getBackgroundColor()));
        expiryCheck.setButtonTintList(ColorStateList.valueOf(themeManager.getBackgroundColor()));

        // Each section label gets the contrasting text color and the theme background, the same
        // way as the texts above.
        final int[] labelIds = {
                ViewIds.generalSection, ViewIds.connectionSection, ViewIds.remarkSection, ViewIds.advancedSection, ViewIds.extrasSection
        };
        for (int id : labelIds) {
            ((TextView) rootView.findViewById(id)).setTextColor(themeManager.isDarkTheme() ? Color.BLACK : Color.WHITE);
            rootView.findViewById(id).setBackgroundColor(themeManager.getBackgroundColor());
        }

        // Each id is cast to TextInputLayout, so adding an id of another view type here throws a
        // ClassCastException while the form is built.
        final int[] groupIds = {
                ViewIds.typeBox, ViewIds.assetBox, ViewIds.protocolBox, ViewIds.methodBox, ViewIds.serverLayout, ViewIds.portLayout, ViewIds.remarkLayout, ViewIds.commentLayout, ViewIds.cookieLayout, ViewIds.pathLayout, ViewIds.idLayout, ViewIds.extraLayout, ViewIds.secretLayout, ViewIds.passwordLayout
        };
        for (int id : groupIds) {
            ((TextInputLayout) rootView.findViewById(id)).setBoxStrokeColor(themeManager.getBackgroundColor());
        }

        // Lists an asset folder, and its file names become the items of the asset spinner. If
        // listing fails, a toast shows the exception message and the spinner is left without an
        // adapter. saveProfile then fails on index -1, and the dialog stays open.
        try {
            String[] assetList = context.getAssets().list(StringDecoder.decode("", ""));
            ArrayList<String> items = new ArrayList<>();
            Collections.addAll(items, assetList);

            AssetImageAdapter adapter = new AssetImageAdapter(
                    context,
                    items
            );
            assetSpinner.setAdapter(adapter);
        } catch (Exception e) {
            AppEnvironment.showToast(StringDecoder.decode("", ""), e.getMessage());
        }

        // The type and method spinners are disabled, so they keep the position read from
        // preferences, with 0 as the default. loadFromJson can still change them in code.
        typeSpinner = rootView.findViewById(ViewIds.typeSpinner);
        typeSpinner.setEnabled(false);
        // The selection is set before the listener is attached. A Spinner reports its selection to
        // its listener when it is laid out, so the visibility for this stored type is applied once
        // the dialog shows.
        typeSpinner.setSelection(prefs.getInt(StringDecoder.decode("", ""), 0));
        methodSpinner.setEnabled(false);
        methodSpinner.setSelection(prefs.getInt(StringDecoder.decode("", ""), 0));

        // Every call first resets the shared state: the remark section and layout are shown, the
        // comment field is shown, the server layout is shown, and autoCheck and idLayout are
        // hidden. The branch for the position then adjusts from there. A position above 4 keeps
        // only that reset.
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                rootView.findViewById(ViewIds.remarkSection).setVisibility(View.VISIBLE);
                rootView.findViewById(ViewIds.remarkLayout).setVisibility(View.VISIBLE);
                rootView.findViewById(ViewIds.commentEdit).setVisibility(View.VISIBLE);
                getAutoCheck(ProfileEditorDialog.this).setVisibility(View.GONE);
                rootView.findViewById(ViewIds.serverLayout).setVisibility(View.VISIBLE);
                rootView.findViewById(ViewIds.idLayout).setVisibility(View.GONE);

                // Positions 0 and 1 share one layout and differ only in the remark hint. For
                // example, at position 1, idLayout stays hidden from the reset.
                if (position == 0 || position == 1) {
                    ((TextInputLayout) rootView.findViewById(ViewIds.remarkLayout)).setHint(position == 0 ? StringDecoder.decode("", "") : StringDecoder.decode("", ""));
                    ((TextInputLayout) rootView.findViewById(ViewIds.serverLayout)).setHint(StringDecoder.decode("", ""));
                    ((TextInputLayout) rootView.findViewById(ViewIds.portLayout)).setHint(StringDecoder.decode("", ""));
                    rootView.findViewById(ViewIds.settingsRow).setVisibility(View.VISIBLE);
                    rootView.findViewById(ViewIds.remarkSection).setVisibility(View.VISIBLE);
                    rootView.findViewById(ViewIds.remarkLayout).setVisibility(View.VISIBLE);
                    rootView.findViewById(ViewIds.commentLayout).setVisibility(View.VISIBLE);
                    rootView.findViewById(ViewIds.detailsRow).setVisibility(View.VISIBLE);
                    rootView.findViewById(ViewIds.optionsRow).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.secretLayout).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.passwordLayout).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.extraLayout).setVisibility(View.GONE);
                    // Only position 0 offers autoCheck. idLayout appears here only if the box is
                    // already checked, which matches what syncAutoPanel does on a click.
                    if (position == 0) {
                        getAutoCheck(ProfileEditorDialog.this).setVisibility(View.VISIBLE);
                        rootView.findViewById(ViewIds.idLayout).setVisibility(getAutoCheck(ProfileEditorDialog.this).isChecked() ? View.VISIBLE : View.GONE);
                    }
                } else if (position == 2) {
                    ((TextInputLayout) rootView.findViewById(ViewIds.serverLayout)).setHint(StringDecoder.decode("", ""));
                    ((TextInputLayout) rootView.findViewById(ViewIds.portLayout)).setHint(StringDecoder.decode("", ""));
                    // Position 2 keeps the server and port fields, with their own hints, and hides
                    // the settings row, the options row, and the secret and password fields.
                    rootView.findViewById(ViewIds.settingsRow).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.optionsRow).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.secretLayout).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.passwordLayout).setVisibility(View.GONE);
                } else if (position == 3) {
                    // Position 3 is the only branch that hides the server layout, so the port
                    // field remains the main input.
                    getRootView(ProfileEditorDialog.this).findViewById(ViewIds.serverLayout).setVisibility(View.GONE);
                    ((TextInputLayout) rootView.findViewById(ViewIds.portLayout)).setHint(StringDecoder.decode("", ""));
                    rootView.findViewById(ViewIds.settingsRow).setVisibility(View.GONE);
                    getRootView(ProfileEditorDialog.this).findViewById(ViewIds.optionsRow).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.secretLayout).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.passwordLayout).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.extraLayout).setVisibility(View.GONE);
                } else if (position == 4) {
                    ((TextInputLayout) rootView.findViewById(ViewIds.serverLayout)).setHint(StringDecoder.decode("", ""));
                    ((TextInputLayout) rootView.findViewById(ViewIds.portLayout)).setHint(StringDecoder.decode("", ""));
                    // Position 4 shows the settings row but hides the whole remark group and the
                    // details row, which positions 0 and 1 show.
                    rootView.findViewById(ViewIds.settingsRow).setVisibility(View.VISIBLE);
                    rootView.findViewById(ViewIds.remarkSection).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.remarkLayout).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.commentLayout).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.detailsRow).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.optionsRow).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.secretLayout).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.passwordLayout).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.extraLayout).setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // These are click listeners, not checked-change listeners, so setChecked in code does not
        // run them. That is why loadFromJson sets the panel visibility on its own.
        autoCheck.setOnClickListener(this::syncAutoPanel);
        advancedCheck.setOnClickListener(this::syncAdvancedPanel);
        expiryCheck.setOnClickListener(this::onExpiryChecked);

        // A blank form counts as having the saved-expiry flag, so saveProfile adds that extra true
        // entry for new profiles.
        hasSavedExpiry = true;
        // Attaches the freshly built view to the reused dialog. This replaces any view from an
        // earlier fill.
        dialog.setView(rootView);
    }

    /**
     * Builds the same themed form as inflateView, and also binds extraInput. It then fills every
     * field from the given JSON.
     */
    public void loadFromJson(JSONObject json) {
        rootView = LayoutInflater.from(context).inflate(LayoutIds.profileEditor, null);
        rootView.findViewById(ViewIds.headerView).setBackgroundColor(themeManager.getBackgroundColor());
        ((TextView) rootView.findViewById(ViewIds.titleText)).setTextColor(themeManager.getBackgroundColor());
        rootView.findViewById(ViewIds.saveButton).setBackgroundTintList(ColorStateList.valueOf(themeManager.getBackgroundColor()));

        nameInput = rootView.findViewById(ViewIds.nameEdit);
        passwordInput = rootView.findViewById(ViewIds.passwordEdit);
        assetSpinner = rootView.findViewById(ViewIds.assetSpinner);
        protocolSpinner = rootView.findViewById(ViewIds.protocolSpinner);
        methodSpinner = rootView.findViewById(ViewIds.methodSpinner);
        secretInput = rootView.findViewById(ViewIds.secretEdit);
        // Only loadFromJson binds this field. After inflateView alone, extraInput stays null.
        extraInput = rootView.findViewById(ViewIds.extraEdit);
        serverInput = rootView.findViewById(ViewIds.serverEdit);
        portInput = rootView.findViewById(ViewIds.portEdit);
        authInput = rootView.findViewById(ViewIds.authEdit);
        remarkInput = rootView.findViewById(ViewIds.remarkEdit);
        commentInput = rootView.findViewById(ViewIds.commentEdit);
        idInput = rootView.findViewById(ViewIds.idEdit);
        cookieInput = rootView.findViewById(ViewIds.cookieEdit);
        pathInput = rootView.findViewById(ViewIds.pathEdit);
        certInput = rootView.findViewById(ViewIds.certEdit);
        keyFileInput = rootView.findViewById(ViewIds.keyFileEdit);
        advancedCheck = rootView.findViewById(ViewIds.advancedCheck);
        autoCheck = rootView.findViewById(ViewIds.autoCheck);
        expiryCheck = rootView.findViewById(ViewIds.expiryCheck);
        expiryLayout = rootView.findViewById(ViewIds.expiryLayout);
        notesInput = rootView.findViewById(ViewIds.notesEdit);
        expiryText = rootView.findViewById(ViewIds.expiryText);

        expiryLayout.setBoxStrokeColor(themeManager.getBackgroundColor());
        advancedCheck.setTextColor(themeManager.getBackgroundColor());
        autoCheck.setTextColor(themeManager.getBackgroundColor());
        expiryCheck.setTextColor(themeManager.getBackgroundColor());
        advancedCheck.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        autoCheck.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        expiryCheck.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        expiryText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        ((TextView) rootView.findViewById(ViewIds.captionText)).setTextColor(themeManager.isDarkTheme() ? Color.BLACK : Color.WHITE);
        ((TextView) rootView.findViewById(ViewIds.infoText)).setTextColor(themeManager.isDarkTheme() ? Color.BLACK : Color.WHITE);
        expiryText.setTextColor(themeManager.isDarkTheme() ? Color.BLACK : Color.WHITE);
        advancedCheck.setButtonTintList(ColorStateList.valueOf(themeManager.getBackgroundColor()));
        autoCheck.setButtonTintList(ColorStateList.valueOf(themeManager.getBackgroundColor()));
        expiryCheck.setButtonTintList(ColorStateList.valueOf(themeManager.getBackgroundColor()));

        final int[] labelIds = {ViewIds.generalSection, ViewIds.connectionSection, ViewIds.remarkSection, ViewIds.advancedSection, ViewIds.extrasSection};
        for (int id : labelIds) {
            ((TextView) rootView.findViewById(id)).setTextColor(themeManager.isDarkTheme() ? Color.BLACK : Color.WHITE);
            rootView.findViewById(id).setBackgroundColor(themeManager.getBackgroundColor());
        }

        final int[] groupIds = {ViewIds.typeBox, ViewIds.assetBox, ViewIds.protocolBox, ViewIds.methodBox, ViewIds.serverLayout, ViewIds.portLayout, ViewIds.remarkLayout, ViewIds.commentLayout, ViewIds.cookieLayout, ViewIds.pathLayout, ViewIds.idLayout, ViewIds.extraLayout, ViewIds.secretLayout, ViewIds.passwordLayout};
        for (int id : groupIds) {
            ((TextInputLayout) rootView.findViewById(id)).setBoxStrokeColor(themeManager.getBackgroundColor());
        }

        // Same asset listing as in inflateView. The order of these names is what the selection
        // match below and saveProfile rely on.
        try {
            String[] assetList = context.getAssets().list(StringDecoder.decode("", ""));
            ArrayList<String> items = new ArrayList<>();
            for (String s : assetList) items.add(s);
            assetSpinner.setAdapter(new AssetImageAdapter(context, items));
        } catch (Exception e) {
            AppEnvironment.showToast(StringDecoder.decode("", ""), e.getMessage());
        }

        // Starts from the stored preference position. Later, json's own type value overrides it
        // inside the try block.
        typeSpinner = rootView.findViewById(ViewIds.typeSpinner);
        typeSpinner.setEnabled(false);
        typeSpinner.setSelection(prefs.getInt(StringDecoder.decode("", ""), 0));
        methodSpinner.setEnabled(false);
        methodSpinner.setSelection(prefs.getInt(StringDecoder.decode("", ""), 0));

        // Same visibility rules as the listener in inflateView, with two differences. Position 2
        // also hides the extra field, and position 3 also sets a hint on the secret layout even
        // though it hides that layout.
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                rootView.findViewById(ViewIds.remarkSection).setVisibility(View.VISIBLE);
                rootView.findViewById(ViewIds.remarkLayout).setVisibility(View.VISIBLE);
                rootView.findViewById(ViewIds.commentEdit).setVisibility(View.VISIBLE);
                getAutoCheck(ProfileEditorDialog.this).setVisibility(View.GONE);
                rootView.findViewById(ViewIds.serverLayout).setVisibility(View.VISIBLE);
                rootView.findViewById(ViewIds.idLayout).setVisibility(View.GONE);

                if (position == 0 || position == 1) {
                    ((TextInputLayout) rootView.findViewById(ViewIds.remarkLayout)).setHint(position == 0 ? StringDecoder.decode("", "") : StringDecoder.decode("", ""));
                    ((TextInputLayout) rootView.findViewById(ViewIds.serverLayout)).setHint(StringDecoder.decode("", ""));
                    ((TextInputLayout) rootView.findViewById(ViewIds.portLayout)).setHint(StringDecoder.decode("", ""));
                    rootView.findViewById(ViewIds.settingsRow).setVisibility(View.VISIBLE);
                    rootView.findViewById(ViewIds.remarkSection).setVisibility(View.VISIBLE);
                    rootView.findViewById(ViewIds.remarkLayout).setVisibility(View.VISIBLE);
                    rootView.findViewById(ViewIds.commentLayout).setVisibility(View.VISIBLE);
                    rootView.findViewById(ViewIds.detailsRow).setVisibility(View.VISIBLE);
                    rootView.findViewById(ViewIds.optionsRow).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.secretLayout).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.passwordLayout).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.extraLayout).setVisibility(View.GONE);
                    if (position == 0) {
                        getAutoCheck(ProfileEditorDialog.this).setVisibility(View.VISIBLE);
                        rootView.findViewById(ViewIds.idLayout).setVisibility(getAutoCheck(ProfileEditorDialog.this).isChecked() ? View.VISIBLE : View.GONE);
                    }
                } else if (position == 2) {
                    ((TextInputLayout) rootView.findViewById(ViewIds.serverLayout)).setHint(StringDecoder.decode("", ""));
                    ((TextInputLayout) rootView.findViewById(ViewIds.portLayout)).setHint(StringDecoder.decode("", ""));
                    rootView.findViewById(ViewIds.settingsRow).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.optionsRow).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.secretLayout).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.passwordLayout).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.extraLayout).setVisibility(View.GONE);
                } else if (position == 3) {
                    getRootView(ProfileEditorDialog.this).findViewById(ViewIds.serverLayout).setVisibility(View.GONE);
                    ((TextInputLayout) rootView.findViewById(ViewIds.portLayout)).setHint(StringDecoder.decode("", ""));
                    ((TextInputLayout) rootView.findViewById(ViewIds.secretLayout)).setHint(StringDecoder.decode("", ""));
                    rootView.findViewById(ViewIds.settingsRow).setVisibility(View.GONE);
                    getRootView(ProfileEditorDialog.this).findViewById(ViewIds.optionsRow).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.secretLayout).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.passwordLayout).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.extraLayout).setVisibility(View.GONE);
                } else if (position == 4) {
                    ((TextInputLayout) rootView.findViewById(ViewIds.serverLayout)).setHint(StringDecoder.decode("", ""));
                    ((TextInputLayout) rootView.findViewById(ViewIds.portLayout)).setHint(StringDecoder.decode("", ""));
                    rootView.findViewById(ViewIds.settingsRow).setVisibility(View.VISIBLE);
                    rootView.findViewById(ViewIds.remarkSection).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.remarkLayout).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.commentLayout).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.detailsRow).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.optionsRow).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.secretLayout).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.passwordLayout).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.extraLayout).setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Click-only handlers again. The setChecked calls in the try block below do not trigger
        // them, so the panels are opened explicitly further down.
        autoCheck.setOnClickListener(this::syncAutoPanelCopy);
        advancedCheck.setOnClickListener(this::syncAdvancedPanelCopy);
        expiryCheck.setOnClickListener(this::onExpiryToggled);

        // All reads share one try block. The first missing key, wrong type or parse error silently
        // skips every later assignment, and those fields keep their layout defaults. The view is
        // still attached at the end of the method.
        try {
            nameInput.setText(json.getString(StringDecoder.decode("", "")));
            // Stored values that went through FileUtils.encryptWithKey in saveProfile are passed
            // back through FileUtils.decryptWithKey here. Plain text fields are read as they are.
            serverInput.setText(FileUtils.decryptWithKey(json.getString(StringDecoder.decode("", ""))));
            passwordInput.setText(StringDecoder.decode("", ""));
            portInput.setText(FileUtils.decryptWithKey(json.getString(StringDecoder.decode("", ""))));
            authInput.setText(FileUtils.decryptWithKey(json.getString(StringDecoder.decode("", ""))));
            remarkInput.setText(json.getString(StringDecoder.decode("", "")));
            commentInput.setText(json.getString(StringDecoder.decode("", "")));
            // Optional keys are checked with has first, so a profile saved without them loads as
            // empty text instead of aborting the try block.
            cookieInput.setText(json.has(StringDecoder.decode("", "")) ? FileUtils.decryptWithKey(json.getString(StringDecoder.decode("", ""))) : "");
            pathInput.setText(json.has(StringDecoder.decode("", "")) ? json.getString(StringDecoder.decode("", "")) : "");
            idInput.setText(json.has(StringDecoder.decode("", "")) ? FileUtils.decryptWithKey(json.getString(StringDecoder.decode("", ""))) : "");
            // Setting the box here does not open idLayout, because the click listener does not
            // run. The type check below handles that.
            autoCheck.setChecked(json.has(StringDecoder.decode("", "")) ? json.getBoolean(StringDecoder.decode("", "")) : false);
            advancedCheck.setChecked(json.getBoolean(StringDecoder.decode("", "")));
            // The flag follows the presence of a key in the loaded JSON, so re-saving keeps the
            // extra entry only if it was there before.
            hasSavedExpiry = json.has(StringDecoder.decode("", ""));
            certInput.setText(json.getBoolean(StringDecoder.decode("", "")) ? FileUtils.decryptWithKey(json.getString(StringDecoder.decode("", ""))) : "");
            keyFileInput.setText(json.getBoolean(StringDecoder.decode("", "")) ? FileUtils.decryptWithKey(json.getString(StringDecoder.decode("", ""))) : "");

            // Matches the stored asset value against each file name after removing two substrings,
            // which is the same stripping saveProfile does. If several names match, the last one
            // wins. If none match, the spinner keeps its first item.
            String[] assetList = context.getAssets().list(StringDecoder.decode("", ""));
            for (int i = 0; i < assetList.length; i++) {
                if (assetList[i].replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), "").equals(json.getString(StringDecoder.decode("", "")))) {
                    assetSpinner.setSelection(i);
                }
            }
            notesInput.setText(json.has(StringDecoder.decode("", "")) ? json.getString(StringDecoder.decode("", "")) : "");
            // This overrides the preference-based selection. The spinner listener then applies
            // this type's visibility when the view is laid out.
            typeSpinner.setSelection(json.getInt(StringDecoder.decode("", "")));
            protocolSpinner.setSelection(json.getInt(StringDecoder.decode("", "")));
            methodSpinner.setSelection(json.getInt(StringDecoder.decode("", "")));
            // Shows or hides the advanced panel directly, because the setChecked call above does
            // not run syncAdvancedPanelCopy.
            rootView.findViewById(ViewIds.advancedPanel).setVisibility(json.getBoolean(StringDecoder.decode("", "")) ? View.VISIBLE : View.GONE);
            // Only a type-0 profile that holds the auto key restores idLayout from that key. Other
            // types keep the listener's hidden state.
            if (json.getInt(StringDecoder.decode("", "")) == 0 && json.has(StringDecoder.decode("", "")))
                rootView.findViewById(ViewIds.idLayout).setVisibility(json.getBoolean(StringDecoder.decode("", "")) ? View.VISIBLE : View.GONE);

            // The stored expiry string is split on a separator. Part 0 is epoch milliseconds, and
            // part 1 is a text appended to the label. If part 0 is "0", nothing is changed, and
            // the expiry views keep their layout visibility.
            if (json.has(StringDecoder.decode("", ""))) {
                expiryCheck.setChecked(json.getBoolean(StringDecoder.decode("", "")));
                if (Long.parseLong(json.getString(StringDecoder.decode("", "")).split(StringDecoder.decode("", ""))[0]) != 0) {
                    expiryMillis = Long.parseLong(json.getString(StringDecoder.decode("", "")).split(StringDecoder.decode("", ""))[0]);
                    String accessMode = json.getString(StringDecoder.decode("", "")).split(StringDecoder.decode("", ""))[1];
                    long now = Calendar.getInstance().getTimeInMillis();
                    Format dateFormat = DateFormat.getDateInstance();
                    // whole days left until the stored expiry date
                    long days = (expiryMillis - now) / 1000 / 60 / 60 / 24;
                    expiryText.setVisibility(View.VISIBLE);
                    expiryLayout.setVisibility(View.VISIBLE);
                    // A prefix test on one formatted string chooses which format string is used.
                    // Both branches append the stored second part.
                    if (String.format(StringDecoder.decode("", ""), days, dateFormat.format(expiryMillis)).startsWith(StringDecoder.decode("", "")))
                        expiryText.setText(String.format(StringDecoder.decode("", ""), days, dateFormat.format(expiryMillis)) + accessMode);
                    else
                        expiryText.setText(String.format(StringDecoder.decode("", ""), days, dateFormat.format(expiryMillis)) + accessMode);
                }
            } else {
                // A profile without the key starts with no expiry, an unchecked box and hidden
                // expiry views.
                expiryMillis = 0;
                expiryCheck.setChecked(false);
                expiryText.setVisibility(View.GONE);
                expiryLayout.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
        }

        // Runs even if the try block stopped early, so a partly filled form is still shown.
        dialog.setView(rootView);
    }

    /**
     * Makes idLayout follow autoCheck after a user click. It is used for blank forms.
     */
    private void syncAutoPanel(View view) {
        if (autoCheck.isChecked()) {
            rootView.findViewById(ViewIds.idLayout).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(ViewIds.idLayout).setVisibility(View.GONE);
        }
    }

    /**
     * Shows the advanced panel only while advancedCheck is checked.
     */
    public final void syncAdvancedPanel(View view) {
        if (advancedCheck.isChecked()) {
            rootView.findViewById(ViewIds.advancedPanel).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(ViewIds.advancedPanel).setVisibility(View.GONE);
        }
    }

    /**
     * Checking the box reveals the expiry layout and opens the picker. Unchecking clears the time
     * but leaves expiryText as it was, which onExpiryToggled hides.
     */
    private void onExpiryChecked(View view) {
        if (expiryCheck.isChecked()) {
            expiryLayout.setVisibility(View.VISIBLE);
            showExpiryPicker(context);
        } else {
            expiryLayout.setVisibility(View.GONE);
            expiryMillis = 0;
        }
    }

    /**
     * Handler used by loadFromJson. Its behavior is the same as syncAutoPanel.
     */
    private void syncAutoPanelCopy(View view) {
        if (autoCheck.isChecked()) {
            rootView.findViewById(ViewIds.idLayout).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(ViewIds.idLayout).setVisibility(View.GONE);
        }
    }

    /**
     * Handler used by loadFromJson. Its behavior is the same as syncAdvancedPanel.
     */
    public final void syncAdvancedPanelCopy(View view) {
        if (advancedCheck.isChecked()) {
            rootView.findViewById(ViewIds.advancedPanel).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(ViewIds.advancedPanel).setVisibility(View.GONE);
        }
    }

    /**
     * Used by loadFromJson. Unlike onExpiryChecked, unchecking also hides expiryText, so a loaded
     * expiry label disappears with the box.
     */
    public final void onExpiryToggled(View view) {
        if (expiryCheck.isChecked()) {
            expiryLayout.setVisibility(View.VISIBLE);
            showExpiryPicker(context);
        } else {
            expiryText.setVisibility(View.GONE);
            expiryLayout.setVisibility(View.GONE);
            expiryMillis = 0;
        }
    }

    /**
     * Opens a date picker that starts on tomorrow. Before the user acts, it sets expiryMillis to
     * now plus one day, so a save made while the picker is open uses that provisional value. Later
     * outcomes are decided only by the positive button, the negative button and the cancel
     * listener.
     */
    public final void showExpiryPicker(Context ctx) {
        // expiryText stays visible only if it already holds a label from an earlier pick or a
        // load.
        expiryText.setVisibility(expiryText.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);
        Calendar now = Calendar.getInstance();
        // The moment the picker opens is the lower bound for the positive button's check.
        long minDate = now.getTimeInMillis();
        // the picker starts one day ahead
        now.setTimeInMillis(minDate + 86400000L);

        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH);
        int day = now.get(Calendar.DAY_OF_MONTH);
        expiryMillis = now.getTimeInMillis();

        DatePickerDialog datePicker = new DatePickerDialog(
                ctx,
                (view, y, m, d) -> {
                    // Calendar.set with a year, month and day keeps the current hour, minute and
                    // second. Times built this way therefore carry the time of day of the pick.
                    Calendar c = Calendar.getInstance();
                    c.set(y, m, d);
                    expiryMillis = c.getTimeInMillis();
                },
                year,
                month,
                day
        );

        datePicker.setButton(DialogInterface.BUTTON_POSITIVE, StringDecoder.decode("", ""), (dialog, which) -> {
            Format dateFormat = DateFormat.getDateInstance();
            DatePicker dp = datePicker.getDatePicker();
            Calendar c = Calendar.getInstance();
            // The chosen date is read straight from the picker widget, with the time of day of the
            // click.
            c.set(dp.getYear(), dp.getMonth(), dp.getDayOfMonth());
            expiryMillis = c.getTimeInMillis();

            // Because the time of day comes from the click, picking today gives a value just after
            // minDate, which is accepted with 0 days. Picking yesterday is rejected, with a toast
            // and expiryMillis reset to zero.
            if (expiryMillis < minDate) {
                expiryMillis = 0;
                Toast.makeText(ctx, StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show();
            } else {
                // Whole days from the moment the picker opened. For example, picking a date three
                // days ahead gives three days plus a few seconds, which divides down to 3.
                long diff = (expiryMillis - minDate) / 1000 / 60 / 60 / 24;
                expiryText.setVisibility(View.VISIBLE);
                // The same prefix test as in loadFromJson chooses the format string. The label
                // ends with the current time from formatTime(timeFormat).
                String expiryLine = String.format(StringDecoder.decode("", ""), diff, dateFormat.format(expiryMillis));
                if (expiryLine.startsWith(StringDecoder.decode("", "")))
                    expiryText.setText(String.format(StringDecoder.decode("", ""), diff, dateFormat.format(expiryMillis)) + formatTime(timeFormat));
                else
                    expiryText.setText(String.format(StringDecoder.decode("", ""), diff, dateFormat.format(expiryMillis)) + formatTime(timeFormat));
            }
        });

        // Declining clears every piece of expiry state. setChecked(false) does not fire the click
        // handlers, so they do not run again.
        datePicker.setButton(DialogInterface.BUTTON_NEGATIVE, StringDecoder.decode("", ""), (dialog, which) -> {
            expiryText.setVisibility(View.GONE);
            expiryMillis = 0;
            expiryCheck.setChecked(false);
            expiryLayout.setVisibility(View.GONE);
        });

        // Dismissing the picker without a button resets the same state as the negative button.
        datePicker.setOnCancelListener(dialog -> {
            expiryText.setVisibility(View.GONE);
            expiryMillis = 0;
            expiryLayout.setVisibility(View.GONE);
            expiryCheck.setChecked(false);
        });

        datePicker.show();
    }

    /**
     * Bound to the cancel button. Nothing is sent to the callback.
     */
    public final void dismissDialog(View view) {
        dialog.dismiss();
    }

    /**
     * Builds a new JSONObject from the current field values. Any exception, such as a failed asset
     * listing, an invalid spinner index or a FileUtils failure, shows a toast and skips the
     * callback. The dialog then stays open.
     */
    public final void saveProfile(ConfigCallback callback, View view) {
        JSONObject result = new JSONObject();
        try {
            // If the asset spinner has no items, this position is -1, and indexing assetNames
            // throws. The catch block turns that into a toast. The index also assumes the asset
            // listing returns the same order as when the adapter was built.
            int assetIndex = assetSpinner.getSelectedItemPosition();
            String[] assetNames = context.getAssets().list(StringDecoder.decode("", ""));
            // Auto selection counts only for type 0. A checked box under another type is saved as
            // false.
            boolean serverAutoSelectEnabled = typeSpinner.getSelectedItemPosition() == 0
                    && autoCheck.isChecked();

            result.put(StringDecoder.decode("", ""), nameInput.getText().toString());
            result.put(StringDecoder.decode("", ""), typeSpinner.getSelectedItemPosition());
            // Removes the same two substrings that loadFromJson strips before it compares, so a
            // save followed by a load selects the same asset.
            result.put(StringDecoder.decode("", ""), assetNames[assetIndex].replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), ""));
            result.put(StringDecoder.decode("", ""), protocolSpinner.getSelectedItemPosition());
            result.put(StringDecoder.decode("", ""), methodSpinner.getSelectedItemPosition());

            // The secret text passes through encodeId, then cipherDecrypt, then encryptWithKey
            // before it is stored.
            result.put(StringDecoder.decode("", ""), FileUtils.encryptWithKey(FileUtils.cipherDecrypt(FileUtils.encodeId(secretInput.getText().toString()))));
            result.put(StringDecoder.decode("", ""), FileUtils.encryptWithKey(FileUtils.cipherDecrypt(FileUtils.encodeId(secretInput.getText().toString()))));

            // This key is written with an empty string whatever the inputs hold.
            result.put(StringDecoder.decode("", ""), "");
            result.put(StringDecoder.decode("", ""), FileUtils.encryptWithKey(serverInput.getText().toString()));

            // The password goes through the same three-step FileUtils chain as the secret. The
            // port and auth values below pass only through encryptWithKey.
            result.put(StringDecoder.decode("", ""), FileUtils.encryptWithKey(FileUtils.cipherDecrypt(FileUtils.encodeId(passwordInput.getText().toString()))));
            result.put(StringDecoder.decode("", ""), FileUtils.encryptWithKey(portInput.getText().toString()));

            result.put(StringDecoder.decode("", ""), FileUtils.encryptWithKey(authInput.getText().toString()));

            result.put(StringDecoder.decode("", ""), remarkInput.getText().toString());
            result.put(StringDecoder.decode("", ""), commentInput.getText().toString());
            result.put(StringDecoder.decode("", ""), FileUtils.encryptWithKey(cookieInput.getText().toString()));
            result.put(StringDecoder.decode("", ""), pathInput.getText().toString());
            // The advanced flag decides whether the two fields below are saved. When it is
            // unchecked, both are stored as empty strings, and any typed text is dropped.
            result.put(StringDecoder.decode("", ""), advancedCheck.isChecked());
            result.put(StringDecoder.decode("", ""), false);
            result.put(StringDecoder.decode("", ""), advancedCheck.isChecked() ? FileUtils.encryptWithKey(certInput.getText().toString()) : "");
            result.put(StringDecoder.decode("", ""), advancedCheck.isChecked() ? FileUtils.encryptWithKey(keyFileInput.getText().toString()) : "");

            // The flag and the id use the same condition, so an id typed while another type is
            // selected is saved as an empty string.
            result.put(StringDecoder.decode("", ""), serverAutoSelectEnabled);
            result.put(StringDecoder.decode("", ""), serverAutoSelectEnabled ? FileUtils.encryptWithKey(idInput.getText().toString()) : "");

            result.put(StringDecoder.decode("", ""), expiryCheck.isChecked());
            // Written as milliseconds, then a separator, then the current time string.
            // loadFromJson splits this value and reads parts 0 and 1. With no expiry, part 0 is
            // "0", which makes loadFromJson skip the label.
            result.put(StringDecoder.decode("", ""), expiryMillis + StringDecoder.decode("", "") + formatTime(timeFormat));
            result.put(StringDecoder.decode("", ""), notesInput.getText().toString());
            // Present only when hasSavedExpiry is true; otherwise the key is left out.
            if (hasSavedExpiry) result.put(StringDecoder.decode("", ""), true);

            // The callback gets the object before the dialog closes. If the callback throws, the
            // catch block shows a toast and the dialog stays open.
            callback.onResult(result);
            dialog.dismiss();
        } catch (Exception e) {
            AppEnvironment.showToast(StringDecoder.decode("", ""), e.getMessage());
        }
    }

    /**
     * Returns the current time as text. Format 0 returns an empty string. Formats 2 and 1 each use
     * a SimpleDateFormat pattern, and any other value uses the device's system time format. The
     * timeFormat field, -100, always reaches that last branch.
     */
    public final String formatTime(int format) {
        if (format == 0) return "";

        Date now = new Date(System.currentTimeMillis());
        SimpleDateFormat formatter;
        if (format == 2) {
            formatter = new SimpleDateFormat(StringDecoder.decode("", ""), Locale.getDefault());
        } else if (format == 1) {
            // The one-argument SimpleDateFormat constructor uses the default locale implicitly, so
            // this branch matches branch 2 unless the patterns differ.
            formatter = new SimpleDateFormat(StringDecoder.decode("", ""));
        } else {
            // android.text.format.DateFormat.getTimeFormat follows the user's 12-hour or 24-hour
            // setting for this context.
            java.text.DateFormat sysFormat = android.text.format.DateFormat.getTimeFormat(context);
            return sysFormat.format(now);
        }
        return formatter.format(now);
    }
}
