/*
 * Builds a non-cancelable AlertDialog for adding or editing one config entry. createView inflates
 * a fresh form with defaults, while bindFromJson inflates its own fresh form and fills it from a
 * stored JSONObject. Either must run before bindClickListeners and show, because both use
 * rootView. Both paths apply the theme colours, wire the level spinner to show or hide option
 * groups, and fill the file spinner from an asset folder. onSave writes the form into a new
 * JSONObject, passes it to the ConfigCallback and dismisses the dialog.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.pridevex.vpncore.toofansshvpn.utils.FileUtils;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import org.json.JSONObject;

public class SpecialConfigDialog implements PrefKeys {

    /**
     * Replaced by every createView or bindFromJson call; the widget fields below always point into
     * the view inflated last.
     */
    public View rootView;
    public Spinner fileSpinner;
    public Spinner levelSpinner;
    public RadioGroup modeGroup;
    public EditText nameInput;
    public EditText keyInput;
    public Spinner typeSpinner;
    public EditText certInput;
    public EditText hostInput;
    public CheckBox toggleCheckBox;
    public EditText passwordInput;
    public EditText userInput;
    public EditText remarkInput;
    /**
     * createView sets this true, and bindFromJson sets it from whether json has a given key;
     * onSave adds one extra field to its result only when it is true.
     */
    public boolean isEditMode = false;
    public final AlertDialog dialog;
    public final Context context;
    /**
     * Supplies the alert style, the accent colour used for headers, tints and strokes, and the
     * dark-theme flag that picks black or white labels.
     */
    public final VpnSettings theme;

    public SpecialConfigDialog(Context ctx) {
        this.context = ctx;
        theme = VpnSettings.getInstance(ctx);
        // Built once here; each later inflation is swapped in with setView, so one dialog instance
        // serves every form.
        dialog = new AlertDialog.Builder(ctx, theme.getAlertColor()).create();
        // Back presses and outside taps do not close it; only onCancel or a successful onSave
        // dismisses it.
        dialog.setCancelable(false);
    }

    /**
     * Static accessor for the view inflated last; it is null until createView or bindFromJson has
     * run.
     */
    public static View getRootView(SpecialConfigDialog configDialog) {return configDialog.rootView; }

    public void createView() {
        // Inflate layout
        rootView = LayoutInflater.from(context)
                .inflate(LayoutIds.configDialog, null);
        // The header background and the save button tint use the theme background colour as the
        // accent.
        rootView.findViewById(ViewIds.headerView).setBackgroundColor(theme.getBackgroundColor());
        ((TextView) rootView.findViewById(ViewIds.titleText)).setTextColor(theme.getBackgroundColor());
        rootView.findViewById(ViewIds.saveButton).setBackgroundTintList(ColorStateList.valueOf(theme.getBackgroundColor()));

        // Widgets are looked up again after each inflation, because the old references belong to
        // the view just replaced.
        fileSpinner = rootView.findViewById(ViewIds.fileSpinner);
        levelSpinner = rootView.findViewById(ViewIds.levelSpinner);
        modeGroup = rootView.findViewById(ViewIds.modeRadioGroup);
        nameInput = rootView.findViewById(ViewIds.nameInput);
        keyInput = rootView.findViewById(ViewIds.keyInput);
        typeSpinner = rootView.findViewById(ViewIds.typeSpinner);
        certInput = rootView.findViewById(ViewIds.certInput);
        hostInput = rootView.findViewById(ViewIds.hostInput);
        toggleCheckBox = rootView.findViewById(ViewIds.toggleCheckBox);
        passwordInput = rootView.findViewById(ViewIds.passwordInput);
        userInput = rootView.findViewById(ViewIds.userInput);
        remarkInput = rootView.findViewById(ViewIds.remarkInput);
        toggleCheckBox.setTextColor(theme.getBackgroundColor());
        toggleCheckBox.setButtonTintList(ColorStateList.valueOf(theme.getBackgroundColor()));
        ((TextView) rootView.findViewById(ViewIds.firstLabel)).setTextColor(theme.isDarkTheme() ? Color.BLACK : Color.WHITE);
        ((TextView) rootView.findViewById(ViewIds.secondLabel)).setTextColor(theme.isDarkTheme() ? Color.BLACK : Color.WHITE);

        // Each section title gets the label colour as text over the accent background.
        int[] sectionTitles = {ViewIds.firstSectionTitle, ViewIds.secondSectionTitle, ViewIds.thirdSectionTitle, ViewIds.fourthSectionTitle};
        for (int i : sectionTitles) {
            ((TextView) rootView.findViewById(i)).setTextColor(theme.isDarkTheme() ? Color.BLACK : Color.WHITE);
            rootView.findViewById(i).setBackgroundColor(theme.getBackgroundColor());
        }

        int[] radioButtons = {ViewIds.firstModeButton, ViewIds.secondModeButton, ViewIds.thirdModeButton};
        for (int i : radioButtons) {
            ((RadioButton) rootView.findViewById(i)).setButtonTintList(ColorStateList.valueOf(theme.getBackgroundColor()));
        }

        // All seven text input boxes take the accent colour for their outline.
        int[] inputLayouts = {ViewIds.firstInputLayout, ViewIds.secondInputLayout, ViewIds.thirdInputLayout, ViewIds.fourthInputLayout, ViewIds.fifthInputLayout, ViewIds.sixthInputLayout, ViewIds.seventhInputLayout};
        for (int i : inputLayouts) {
            ((TextInputLayout) rootView.findViewById(i)).setBoxStrokeColor(theme.getBackgroundColor());
        }

        // A new form starts checked with user and password locked, the same state onToggleClicked
        // sets for a checked box, and with the first mode selected.
        toggleCheckBox.setChecked(true);
        passwordInput.setEnabled(false);
        userInput.setEnabled(false);
        modeGroup.check(ViewIds.firstModeButton);

        // Show the option views that belong to the selected level
        levelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 hides both option groups, 1 shows only the basic group and 2 shows
                // both. Any other position leaves visibility as it was.
                switch (position) {
                    case 0:
                        rootView.findViewById(ViewIds.levelOptions).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.advancedLevelOptions).setVisibility(View.GONE);
                        break;
                    case 1:
                        rootView.findViewById(ViewIds.levelOptions).setVisibility(View.VISIBLE);
                        rootView.findViewById(ViewIds.advancedLevelOptions).setVisibility(View.GONE);
                        break;
                    case 2:
                        rootView.findViewById(ViewIds.levelOptions).setVisibility(View.VISIBLE);
                        rootView.findViewById(ViewIds.advancedLevelOptions).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        toggleCheckBox.setOnClickListener(this::onToggleClicked);
        // A failed asset listing only shows a toast; the rest of the form is still set up.
        setupFileSpinner();

        // onSave reads this flag, so every form built here also gets the extra field in its
        // result.
        isEditMode = true;
        // Attaches the form to the existing dialog; the buttons still do nothing until
        // bindClickListeners is called.
        dialog.setView(rootView);
    }

    /**
     * Repeats createView's inflation and theming on a fresh view, then fills each widget from json
     * instead of applying defaults.
     */
    public void bindFromJson(JSONObject json) {
        rootView = LayoutInflater.from(context)
                .inflate(LayoutIds.configDialog, null);
        rootView.findViewById(ViewIds.headerView).setBackgroundColor(theme.getBackgroundColor());
        ((TextView) rootView.findViewById(ViewIds.titleText)).setTextColor(theme.getBackgroundColor());
        rootView.findViewById(ViewIds.saveButton).setBackgroundTintList(ColorStateList.valueOf(theme.getBackgroundColor()));
        fileSpinner = rootView.findViewById(ViewIds.fileSpinner);
        levelSpinner = rootView.findViewById(ViewIds.levelSpinner);
        modeGroup = rootView.findViewById(ViewIds.modeRadioGroup);
        nameInput = rootView.findViewById(ViewIds.nameInput);
        keyInput = rootView.findViewById(ViewIds.keyInput);
        certInput = rootView.findViewById(ViewIds.certInput);
        typeSpinner = rootView.findViewById(ViewIds.typeSpinner);
        hostInput = rootView.findViewById(ViewIds.hostInput);
        toggleCheckBox = rootView.findViewById(ViewIds.toggleCheckBox);
        passwordInput = rootView.findViewById(ViewIds.passwordInput);
        userInput = rootView.findViewById(ViewIds.userInput);
        remarkInput = rootView.findViewById(ViewIds.remarkInput);
        toggleCheckBox.setTextColor(theme.getBackgroundColor());
        ((TextView) rootView.findViewById(ViewIds.firstLabel)).setTextColor(theme.isDarkTheme() ? Color.BLACK : Color.WHITE);
        ((TextView) rootView.findViewById(ViewIds.secondLabel)).setTextColor(theme.isDarkTheme() ? Color.BLACK : Color.WHITE);
        int[] sectionTitles = {ViewIds.firstSectionTitle, ViewIds.secondSectionTitle, ViewIds.thirdSectionTitle, ViewIds.fourthSectionTitle};
        for (int i : sectionTitles) {
            ((TextView) rootView.findViewById(i)).setTextColor(theme.isDarkTheme() ? Color.BLACK : Color.WHITE);
            rootView.findViewById(i).setBackgroundColor(theme.getBackgroundColor());
        }

        int[] radioButtons = {ViewIds.firstModeButton, ViewIds.secondModeButton, ViewIds.thirdModeButton};
        for (int i : radioButtons) {
            ((RadioButton) rootView.findViewById(i)).setButtonTintList(ColorStateList.valueOf(theme.getBackgroundColor()));
        }

        int[] inputLayouts = {ViewIds.firstInputLayout, ViewIds.secondInputLayout, ViewIds.thirdInputLayout, ViewIds.fourthInputLayout, ViewIds.fifthInputLayout, ViewIds.sixthInputLayout, ViewIds.seventhInputLayout};
        for (int i : inputLayouts) {
            ((TextInputLayout) rootView.findViewById(i)).setBoxStrokeColor(theme.getBackgroundColor());
        }
        levelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        rootView.findViewById(ViewIds.levelOptions).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.advancedLevelOptions).setVisibility(View.GONE);
                        break;
                    case 1:
                        rootView.findViewById(ViewIds.levelOptions).setVisibility(View.VISIBLE);
                        rootView.findViewById(ViewIds.advancedLevelOptions).setVisibility(View.GONE);
                        break;
                    case 2:
                        rootView.findViewById(ViewIds.levelOptions).setVisibility(View.VISIBLE);
                        rootView.findViewById(ViewIds.advancedLevelOptions).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // This handler behaves exactly like onToggleClicked.
        toggleCheckBox.setOnClickListener(this::onEditToggleClicked);
        // The file list is loaded in its own try block, so a failed asset listing still lets the
        // stored values below be bound.
        try {
            String[] list = context.getAssets().list(StringDecoder.decode("", ""));
            ArrayList<String> names = new ArrayList<>();
            for (String i : list) {
                // Each asset name has the same two substrings removed as in setupFileSpinner and
                // onSave, giving its display name.
                names.add(i.replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), ""));
            }
            // The adapter's order follows the asset listing, and the selection search and onSave
            // both depend on that order.
            fileSpinner.setAdapter(new ImageTextAdapter(this.context, names));
        } catch (Exception e) {
            AppEnvironment.showToast(StringDecoder.decode("", ""), e.getMessage());
        }
        // A missing key or a value of the wrong type makes JSONObject throw. The toast reports it,
        // and the widgets not yet set keep their inflated state.
        try {
            String[] files = context.getAssets().list(StringDecoder.decode("", ""));

            // The listing is read again and each stripped name is compared with the stored one, so
            // positions match the adapter built above. If several names match, the last one is
            // selected.
            for (int i = 0; i < files.length; i++) {
                if (files[i].replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), "").equals(json.getString(StringDecoder.decode("", "")))) {
                    fileSpinner.setSelection(i);
                }
            }

            // Stored levels are offset by 3 from the spinner position
            levelSpinner.setSelection(json.getInt(StringDecoder.decode("", "")) - 3);
            nameInput.setText(json.getString(StringDecoder.decode("", "")));
            typeSpinner.setSelection(json.getInt(StringDecoder.decode("", "")));
            // Key and certificate text is run through FileUtils.decryptWithKey before display;
            // onSave runs the same widgets through encryptWithKey.
            keyInput.setText(FileUtils.decryptWithKey(json.getString(StringDecoder.decode("", ""))));
            certInput.setText(FileUtils.decryptWithKey(json.getString(StringDecoder.decode("", ""))));
            hostInput.setText(json.getString(StringDecoder.decode("", "")));
            toggleCheckBox.setChecked(json.getBoolean(StringDecoder.decode("", "")));
            userInput.setText(json.getString(StringDecoder.decode("", "")));
            remarkInput.setText(json.getString(StringDecoder.decode("", "")));
            // This decides whether onSave will add its extra field when this entry is saved again.
            isEditMode = json.has(StringDecoder.decode("", ""));

            // The three checks are independent, so if more than one matches, the last matching
            // button wins. If none matches, the group keeps whatever the layout checks by default.
            if (json.getString(StringDecoder.decode("", "")).
                    equals(StringDecoder.decode("", ""))) {
                modeGroup.check(ViewIds.firstModeButton);
            }
            if (json
                    .getString(StringDecoder.decode("", ""))
                    .equals(StringDecoder.decode("", ""))) {
                modeGroup.check(ViewIds.secondModeButton);
            }
            if (json
                    .getString(StringDecoder.decode("", ""))
                    .equals(StringDecoder.decode("", ""))) {
                modeGroup.check(ViewIds.thirdModeButton);
            }
            // A set flag puts the fixed password text in and locks both fields, as a checked box
            // does. Otherwise the stored password is decrypted and both fields become editable.
            if (json
                    .getBoolean(StringDecoder.decode("", ""))) {
                passwordInput.setText(StringDecoder.decode("", ""));
                passwordInput.setEnabled(false);
                userInput.setEnabled(false);
            } else {
                passwordInput.setText(FileUtils.decryptWithKey(json.getString(StringDecoder.decode("", ""))));
                passwordInput.setEnabled(true);
                userInput.setEnabled(true);
            }
        } catch (Exception e) {
            AppEnvironment.showToast(StringDecoder.decode("", ""), e.getMessage());
        }
        dialog.setView(rootView);
    }

    /**
     * Call only after createView or bindFromJson; before that the dialog has no content view.
     */
    public void show() {
        dialog.show();
    }

    /**
     * Runs after the click has already toggled the box. Checked puts a fixed password text in and
     * locks user and password; unchecked clears the password and unlocks both for manual entry.
     */
    private void onToggleClicked(View v) {
        if (toggleCheckBox.isChecked()) {
            passwordInput.setText(StringDecoder.decode("", ""));
            passwordInput.setEnabled(false);
            userInput.setEnabled(false);
        } else {
            passwordInput.setText("");
            passwordInput.setEnabled(true);
            userInput.setEnabled(true);
        }
    }

    /**
     * Behaves the same as onToggleClicked; bindFromJson attaches this one instead.
     */
    public final void onEditToggleClicked(View v) {
        if (toggleCheckBox.isChecked()) {
            passwordInput.setText(StringDecoder.decode("", ""));
            passwordInput.setEnabled(false);
            userInput.setEnabled(false);
        } else {
            passwordInput.setText("");
            passwordInput.setEnabled(true);
            userInput.setEnabled(true);
        }
    }

    /**
     * Closes the dialog without calling the listener, so nothing is saved.
     */
    public final void onCancel(View v) {
        dialog.dismiss();
    }

    public final void onSave(ConfigCallback listener, View v) {
        JSONObject json = new JSONObject();

        try {
            // A type at spinner position 0 is refused with a toast; nothing is built and the
            // dialog stays open.
            if (typeSpinner.getSelectedItemPosition() == 0) {
                Toast.makeText(context, StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show();
            } else {
                // The file name comes from a fresh listing indexed by spinner position. No
                // selection (-1) or a shorter listing throws, and the catch reports it as a toast.
                int selectedPosition = fileSpinner.getSelectedItemPosition();
                String[] files = context.getAssets().list(StringDecoder.decode("", ""));
                json.put(StringDecoder.decode("", ""), files[selectedPosition]
                        .replace(StringDecoder.decode("", ""), "")
                        .replace(StringDecoder.decode("", ""), ""));
                // The level is stored as position + 3, so position 1 is stored as 4; bindFromJson
                // subtracts 3 again.
                json.put(StringDecoder.decode("", ""), levelSpinner.getSelectedItemPosition() + 3);
                json.put(StringDecoder.decode("", ""), getRadioSelectionString());
                json.put(StringDecoder.decode("", ""), nameInput.getText().toString());
                json.put(StringDecoder.decode("", ""), typeSpinner.getSelectedItemPosition());
                json.put(StringDecoder.decode("", ""), FileUtils.encryptWithKey(keyInput.getText().toString()));
                json.put(StringDecoder.decode("", ""), FileUtils.encryptWithKey(certInput.getText().toString()));
                json.put(StringDecoder.decode("", ""), hostInput.getText().toString());
                json.put(StringDecoder.decode("", ""), toggleCheckBox.isChecked());
                // The password is encrypted in every case, including when a checked box has put
                // the fixed text in.
                json.put(StringDecoder.decode("", ""), FileUtils.encryptWithKey(passwordInput.getText().toString()));
                json.put(StringDecoder.decode("", ""), userInput.getText().toString());
                json.put(StringDecoder.decode("", ""), remarkInput.getText().toString());
                if (isEditMode) json.put(StringDecoder.decode("", ""), true);
                // The listener runs before dismiss. If it throws, the catch shows a toast and the
                // dialog stays open.
                listener.onResult(json);
                dialog.dismiss();
            }
        } catch (Exception e) {
            AppEnvironment.showToast(StringDecoder.decode("", ""), e.getMessage());
        }
    }

    /**
     * Must be called again after each createView or bindFromJson, since the buttons are looked up
     * in the current rootView. Called before either, it throws NullPointerException.
     */
    public void bindClickListeners(ConfigCallback listener) {
        rootView.findViewById(ViewIds.cancelButton).setOnClickListener(this::onCancel);
        rootView.findViewById(ViewIds.saveButton).setOnClickListener(v -> onSave(listener, v));
    }

    /**
     * Uses the same listing and name stripping as the first part of bindFromJson. On failure the
     * spinner keeps no adapter and a toast is shown.
     */
    private void setupFileSpinner() {
        try {
            String[] items = context.getAssets().list(StringDecoder.decode("", ""));
            ArrayList<String> names = new ArrayList<>();
            for (String file : items) {
                names.add(file.replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), ""));
            }
            fileSpinner.setAdapter(new ImageTextAdapter(this.context,
                names));
        } catch (Exception e) {
            AppEnvironment.showToast(StringDecoder.decode("",
                ""), e.getMessage());
        }
    }

    /**
     * Maps the checked radio button to its stored string; anything other than the first two
     * buttons, including no selection (-1), gives the third value.
     */
    private String getRadioSelectionString() {
        String value;
        if (modeGroup.getCheckedRadioButtonId() == ViewIds.firstModeButton)
            value = StringDecoder.decode("", "");
        else if (modeGroup.getCheckedRadioButtonId() == ViewIds.secondModeButton)
            value = StringDecoder.decode("", "");
        else
            value = StringDecoder.decode("", "");
        return value;
    }


}
