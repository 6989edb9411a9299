/*
 * Builds and runs the modal form for creating or editing a connection configuration, inside an
 * AlertDialog themed from VpnSettings. A caller constructs it, then calls initViews for a blank
 * form or loadFromJson to fill the form from a stored JSONObject, then bindButtons with a
 * ConfigCallback, and finally show. Both setup paths inflate the same layout, store its widgets in
 * the public fields, tint them from the theme, and fill the asset spinner from a listing of an
 * assets folder. On save, submitConfig reads every widget back into a new JSONObject, encrypts the
 * sensitive text through FileUtils, passes it to the callback and closes. The help button opens a
 * second entry dialog whose fields are formatted into one string that is written into configInput.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.pridevex.vpncore.toofansshvpn.PrideVexApplication;
import app.pridevex.vpncore.toofansshvpn.utils.FileUtils;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Every widget field stays null until initViews or loadFromJson inflates rootView, so any method
 * that reads those fields must run after one of the two setup methods.
 */
public class ConfigDialog implements PrefKeys {

    public final Context context;
    /**
     * The one main dialog, created once in the constructor. Each setup method inflates a fresh
     * layout and installs it with setView instead of reusing earlier views.
     */
    public final AlertDialog dialog;
    
    /**
     * Root of the most recently inflated form. The spinner listener, bindButtons and the theming
     * loops look up views through it, so it must be assigned before any of them runs.
     */
    public View rootView;
    public Spinner assetSpinner;
    public Spinner typeSpinner;
    public Spinner modeSpinner;
    public Spinner protocolSpinner;
    public RadioGroup radioGroup;
    public EditText nameInput;
    public EditText configInput;
    public EditText urlInput;
    public EditText remarkInput;
    public EditText extraInput;
    public EditText portInput;
    public EditText keyInput;
    public EditText passwordInput;
    public CheckBox extraToggle;
    public CheckBox optionCheck;
    public ImageButton helpButton;
    
    /**
     * Source of every color and dialog theme used here. The text color is chosen from isDarkTheme,
     * and all accents use getBackgroundColor.
     */
    public final VpnSettings themeSettings;
    /**
     * Application preferences. They supply the starting positions of the type and mode spinners.
     */
    public final SharedPreferences prefs;
    /**
     * Decides whether submitConfig adds its extra true flag to the output JSON. initViews always
     * sets it to true. loadFromJson sets it only when the stored JSON already has that key.
     */
    public boolean configSaved = false;

    /**
     * Creates only the dialog shell. No content exists until a setup method calls setView. Because
     * setCancelable(false) is set, back presses and outside taps do not close it, so it closes
     * only through explicit dismiss calls such as closeDialog and submitConfig.
     */
    public ConfigDialog(Context context) {
        this.context = context;
        this.themeSettings = VpnSettings.getInstance(context);
        this.prefs = PrideVexApplication.getPreferences();
        
        // Create dialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(
                context, 
                themeSettings.getAlertColor()
        );
        
        // The value from getAlertColor is passed as the theme resource argument of the
        // AlertDialog.Builder constructor, so it must be a style resource ID, not a color.
        dialog = builder.create();
        dialog.setCancelable(false);
    }

    /**
     * Static forwarder to saveEntry. Code that holds a ConfigDialog reference can trigger the save
     * with the same ten arguments, in the same order.
     */
    public static void onSaveEntry(ConfigDialog configDialog, EditText nameField, EditText hostField,
            EditText addrField, EditText pathField, EditText userField, EditText passField,
            EditText pubField, EditText shortIdField, AlertDialog dialogRef, View button) {
        configDialog.saveEntry(nameField, hostField, addrField, pathField, userField, passField,
                pubField, shortIdField, dialogRef, button);
    }

    /**
     * Static forwarder to saveEntryLegacy, with the same argument order as onSaveEntry.
     */
    public static void onSaveEntryLegacy(ConfigDialog configDialog, EditText nameField, EditText hostField,
            EditText addrField, EditText pathField, EditText userField, EditText passField,
            EditText pubField, EditText shortIdField, AlertDialog dialogRef, View button) {
        configDialog.saveEntryLegacy(nameField, hostField, addrField, pathField, userField, passField,
                pubField, shortIdField, dialogRef, button);
    }

    /**
     * This and the next two accessors expose fields to outside code. They return null until a
     * setup method has run.
     */
    public static ImageButton getHelpButton(ConfigDialog configDialog) {
        return configDialog.helpButton;
    }

    public static Spinner getTypeSpinner(ConfigDialog configDialog) {
        return configDialog.typeSpinner;
    }

    public static View getRootView(ConfigDialog configDialog) {
        return configDialog.rootView;
    }

    /**
     * The view argument only gives this method a click-listener shape. Only dialogRef is used, and
     * it is dismissed.
     */
    public static void dismissDialog(AlertDialog dialogRef, View view) {
        dialogRef.dismiss();
    }

    // Initialize new config form
    public void initViews() {
        // Inflating with a null parent means the layout's root attributes get no parent to resolve
        // against. The dialog later sizes the view when setView attaches it.
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        rootView = layoutInflater.inflate(LayoutIds.configDialog, null);
        
        // Apply theme
        rootView.findViewById(ViewIds.headerView).setBackgroundColor(themeSettings.getBackgroundColor());
        ((TextView)rootView.findViewById(ViewIds.titleText)).setTextColor(themeSettings.getBackgroundColor());
        // A tint list is used instead of a background color, so the button keeps its shape and
        // ripple and only takes on the theme color.
        rootView.findViewById(ViewIds.saveButton).setBackgroundTintList(ColorStateList.valueOf(themeSettings.getBackgroundColor()));
        
        // Initialize spinners
        assetSpinner = rootView.findViewById(ViewIds.assetSpinner);
        typeSpinner = rootView.findViewById(ViewIds.typeSpinner);
        modeSpinner = rootView.findViewById(ViewIds.modeSpinner);
        protocolSpinner = rootView.findViewById(ViewIds.protocolSpinner);
        
        // Init inputs
        radioGroup = rootView.findViewById(ViewIds.radioGroup);
        nameInput = rootView.findViewById(ViewIds.nameInput);
        configInput = rootView.findViewById(ViewIds.configInput);
        urlInput = rootView.findViewById(ViewIds.urlInput);
        remarkInput = rootView.findViewById(ViewIds.remarkInput);
        extraToggle = rootView.findViewById(ViewIds.extraToggle);
        extraInput = rootView.findViewById(ViewIds.extraInput);
        portInput = rootView.findViewById(ViewIds.portInput);
        keyInput = rootView.findViewById(ViewIds.keyInput);
        passwordInput = rootView.findViewById(ViewIds.passwordInput);
        
        // Additional stuff
        helpButton = rootView.findViewById(ViewIds.helpButton);
        // SRC_IN keeps the icon's alpha shape and replaces its pixels with the theme color.
        helpButton.setColorFilter(themeSettings.getBackgroundColor(), PorterDuff.Mode.SRC_IN);
        optionCheck = rootView.findViewById(ViewIds.optionCheck);
        optionCheck.setTextColor(themeSettings.getBackgroundColor());
        extraToggle.setTextColor(themeSettings.getBackgroundColor());
        optionCheck.setButtonTintList(ColorStateList.valueOf(themeSettings.getBackgroundColor()));
        extraToggle.setButtonTintList(ColorStateList.valueOf(themeSettings.getBackgroundColor()));
        
        // Text colors based on theme
        int textColor = themeSettings.isDarkTheme() ? Color.BLACK : Color.WHITE;
        ((TextView)rootView.findViewById(ViewIds.primaryLabel)).setTextColor(textColor);
        ((TextView)rootView.findViewById(ViewIds.secondaryLabel)).setTextColor(textColor);
        
        // Apply colors to remaining views
        int[] textViewIds = {ViewIds.sectionLabel1, ViewIds.sectionLabel2, ViewIds.sectionLabel3, ViewIds.sectionLabel4};
        // Each of the four section labels gets the theme-dependent text color on a background in
        // the theme color. Example: in a dark theme this gives black text on the accent color.
        for (int id : textViewIds) {
            ((TextView)rootView.findViewById(id)).setTextColor(textColor);
            rootView.findViewById(id).setBackgroundColor(themeSettings.getBackgroundColor());
        }
        
        // Set radio button colors
        int[] radioBtnIds = {ViewIds.firstRadio, ViewIds.secondRadio, ViewIds.thirdRadio};
        // The radio buttons are tinted here during initViews. loadFromJson tints them only inside
        // its JSON try block.
        for (int id : radioBtnIds) {
            ((RadioButton)rootView.findViewById(id)).setButtonTintList(
                ColorStateList.valueOf(themeSettings.getBackgroundColor())
            );
        }
        
        // TextInputLayout box colors
        int[] inputLayoutIds = {
            ViewIds.inputLayout1, ViewIds.inputLayout2, ViewIds.inputLayout3, ViewIds.inputLayout4, 
            ViewIds.inputLayout5, ViewIds.inputLayout6, ViewIds.hintedLayout, ViewIds.typeThreeLayout
        };
        // These lookups and casts run outside any try block. A missing ID or a view of the wrong
        // type throws straight out of initViews, and setView is never reached.
        for (int id : inputLayoutIds) {
            ((TextInputLayout)rootView.findViewById(id)).setBoxStrokeColor(themeSettings.getBackgroundColor());
        }
        
        // Defaults
        extraToggle.setChecked(true);
        // The checked toggle and the disabled extra field go together, as in toggleExtraInput's
        // checked branch. Unlike that method, no text is put into the field here.
        extraInput.setEnabled(false);
        // The first radio button is checked by default, so getRadioValue picks its first branch
        // unless the user changes it.
        radioGroup.check(ViewIds.firstRadio);
        // The user cannot change the type; its position comes only from preferences here.
        typeSpinner.setEnabled(false); // Disable at start
        // getInt falls back to 0 when the key is absent. A stored position beyond the adapter's
        // item count is not clamped here.
        typeSpinner.setSelection(prefs.getInt(StringDecoder.decode("", ""), 0));
        modeSpinner.setEnabled(false); // Disable at start
        modeSpinner.setSelection(prefs.getInt(StringDecoder.decode("", ""), 0));
        
        // Type spinner listener
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Switches visibility of the form sections to match the type position. Position 0
            // shows both typed sections. Position 1 shows only the shared section plus the help
            // button. Position 2 hides all of them. Position 3 hides the hinted field and shows
            // only typeThreeLayout. Positions above 3 change nothing. A spinner reports its
            // current selection once it is laid out, so this also runs for the position set from
            // preferences.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Handle different spinner positions
                if (pos == 0) {
                    ((TextInputLayout) rootView.findViewById(ViewIds.hintedLayout))
                            .setHint(StringDecoder.decode("", ""));
                    rootView.findViewById(ViewIds.typeZeroSection).setVisibility(View.VISIBLE);
                    rootView.findViewById(ViewIds.typeZeroOneSection).setVisibility(View.VISIBLE);
                    helpButton.setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.typeThreeLayout).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.otherSection).setVisibility(View.GONE);
                } else if (pos == 1) {
                    ((TextInputLayout) rootView.findViewById(ViewIds.hintedLayout))
                            .setHint(StringDecoder.decode("", ""));
                    rootView.findViewById(ViewIds.typeZeroSection).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.typeZeroOneSection).setVisibility(View.VISIBLE);
                    helpButton.setVisibility(View.VISIBLE);
                    rootView.findViewById(ViewIds.hiddenSection).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.typeThreeLayout).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.otherSection).setVisibility(View.GONE);
                } else if (pos == 2) {
                    ((TextInputLayout) rootView.findViewById(ViewIds.hintedLayout))
                            .setHint(StringDecoder.decode("", ""));
                    rootView.findViewById(ViewIds.typeZeroSection).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.typeZeroOneSection).setVisibility(View.GONE);
                    helpButton.setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.hiddenSection).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.typeThreeLayout).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.otherSection).setVisibility(View.GONE);
                } else if (pos == 3) {
                    rootView.findViewById(ViewIds.hintedLayout).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.typeZeroSection).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.typeZeroOneSection).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.hiddenSection).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.typeThreeLayout).setVisibility(View.VISIBLE);
                    rootView.findViewById(ViewIds.otherSection).setVisibility(View.GONE);
                    helpButton.setVisibility(View.GONE);
                }
            }

            // Nothing to reset, because a disabled spinner keeps its selection.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        
        // Extra toggle
        extraToggle.setOnClickListener(this::toggleExtraInput);
        
        // Help button
        helpButton.setOnClickListener(this::showHelpDialog);
        
        // Load assets
        try {
            // Lists an assets folder and strips two fixed substrings from each file name to get
            // its display label. If list throws, such as an IOException, a toast shows the message
            // and the asset spinner is left without an adapter.
            String[] assetFiles = context.getAssets().list(StringDecoder.decode("", ""));
            ArrayList<String> assetList = new ArrayList<>();
            
            for (String file : assetFiles) {
                assetList.add(
                    file.replace(StringDecoder.decode("", ""), "")
                        .replace(StringDecoder.decode("", ""), "")
                );
            }
            
            // The adapter's item order equals the listing order. Both loadFromJson and
            // submitConfig depend on this when they map a spinner position back to a file name.
            assetSpinner.setAdapter(new ImageTextAdapter(context, assetList));
        } catch (Exception ex) {
            AppEnvironment.showToast(StringDecoder.decode("", ""), ex.getMessage());
        }
        
        // A newly created config is always marked, so its JSON from submitConfig always carries
        // the extra flag.
        configSaved = true;
        // Installs the inflated form as the dialog's content. It must come before show, or the
        // dialog would appear empty.
        dialog.setView(rootView);
    }
    
    // Inits from existing config
    public void loadFromJson(JSONObject json) {
        // Repeats the setup of initViews and then fills the form from json. Unlike initViews, it
        // sets no default radio button, toggle state or extra-field state before the JSON is read,
        // and it wires the FromList and Alt variants of the toggle and help handlers.
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        rootView = layoutInflater.inflate(LayoutIds.configDialog, null);
        
        // Apply theme
        rootView.findViewById(ViewIds.headerView).setBackgroundColor(themeSettings.getBackgroundColor());
        ((TextView)rootView.findViewById(ViewIds.titleText)).setTextColor(themeSettings.getBackgroundColor());
        rootView.findViewById(ViewIds.saveButton).setBackgroundTintList(ColorStateList.valueOf(themeSettings.getBackgroundColor()));
        
        // Init views - same as initViews method
        // Init spinners
        assetSpinner = rootView.findViewById(ViewIds.assetSpinner);
        typeSpinner = rootView.findViewById(ViewIds.typeSpinner);
        radioGroup = rootView.findViewById(ViewIds.radioGroup);
        modeSpinner = rootView.findViewById(ViewIds.modeSpinner);
        this.protocolSpinner = rootView.findViewById(ViewIds.protocolSpinner);
        
        // Init inputs
        nameInput = rootView.findViewById(ViewIds.nameInput);
        configInput = rootView.findViewById(ViewIds.configInput);
        urlInput = rootView.findViewById(ViewIds.urlInput);
        remarkInput = rootView.findViewById(ViewIds.remarkInput);
        extraToggle = rootView.findViewById(ViewIds.extraToggle);
        extraInput = rootView.findViewById(ViewIds.extraInput);
        portInput = rootView.findViewById(ViewIds.portInput);
        keyInput = rootView.findViewById(ViewIds.keyInput);
        passwordInput = rootView.findViewById(ViewIds.passwordInput);
        
        // Other views
        helpButton = rootView.findViewById(ViewIds.helpButton);
        helpButton.setColorFilter(themeSettings.getBackgroundColor(), PorterDuff.Mode.SRC_IN);
        optionCheck = rootView.findViewById(ViewIds.optionCheck);
        optionCheck.setTextColor(themeSettings.getBackgroundColor());
        extraToggle.setTextColor(themeSettings.getBackgroundColor());
        optionCheck.setButtonTintList(ColorStateList.valueOf(themeSettings.getBackgroundColor()));
        extraToggle.setButtonTintList(ColorStateList.valueOf(themeSettings.getBackgroundColor()));
        
        // Text colors based on theme
        int textColor = themeSettings.isDarkTheme() ? Color.BLACK : Color.WHITE;
        ((TextView)rootView.findViewById(ViewIds.secondaryLabel)).setTextColor(textColor);
        ((TextView)rootView.findViewById(ViewIds.primaryLabel)).setTextColor(textColor);
        
        // Apply colors
        int[] textViewIds = {ViewIds.sectionLabel1, ViewIds.sectionLabel2, ViewIds.sectionLabel3, ViewIds.sectionLabel4};
        for (int id : textViewIds) {
            ((TextView)rootView.findViewById(id)).setTextColor(textColor);
            rootView.findViewById(id).setBackgroundColor(themeSettings.getBackgroundColor());
        }
        
        // TextInputLayout colors
        int[] inputLayoutIds = {
            ViewIds.inputLayout1, ViewIds.inputLayout2, ViewIds.inputLayout3, ViewIds.inputLayout4, 
            ViewIds.inputLayout5, ViewIds.inputLayout6, ViewIds.hintedLayout, ViewIds.typeThreeLayout
        };
        for (int id : inputLayoutIds) {
            ((TextInputLayout)rootView.findViewById(id)).setBoxStrokeColor(themeSettings.getBackgroundColor());
        }
        
        // Setup type spinner
        typeSpinner.setEnabled(false);
        // These preference positions are provisional. The JSON block below overrides both the type
        // and the mode when its reads succeed.
        typeSpinner.setSelection(prefs.getInt(StringDecoder.decode("", ""), 0));
        modeSpinner.setEnabled(false);
        modeSpinner.setSelection(prefs.getInt(StringDecoder.decode("", ""), 0));
        
        // Shows the same sections as initViews for positions 0 to 2. Position 3 additionally hides
        // hiddenSection, so the visible sections there match the layout shown by initViews for
        // position 3.
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (pos == 0) {
                    ((TextInputLayout) rootView.findViewById(ViewIds.hintedLayout))
                            .setHint(StringDecoder.decode("", ""));
                    rootView.findViewById(ViewIds.typeZeroSection).setVisibility(View.VISIBLE);
                    rootView.findViewById(ViewIds.typeZeroOneSection).setVisibility(View.VISIBLE);
                    helpButton.setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.typeThreeLayout).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.otherSection).setVisibility(View.GONE);
                } else if (pos == 1) {
                    ((TextInputLayout) rootView.findViewById(ViewIds.hintedLayout))
                            .setHint(StringDecoder.decode("", ""));
                    rootView.findViewById(ViewIds.typeZeroSection).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.typeZeroOneSection).setVisibility(View.VISIBLE);
                    helpButton.setVisibility(View.VISIBLE);
                    rootView.findViewById(ViewIds.hiddenSection).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.typeThreeLayout).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.otherSection).setVisibility(View.GONE);
                } else if (pos == 2) {
                    ((TextInputLayout) rootView.findViewById(ViewIds.hintedLayout))
                            .setHint(StringDecoder.decode("", ""));
                    rootView.findViewById(ViewIds.typeZeroSection).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.typeZeroOneSection).setVisibility(View.GONE);
                    helpButton.setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.hiddenSection).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.typeThreeLayout).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.otherSection).setVisibility(View.GONE);
                }
                
                if (pos == 6) {
                    typeSpinner.getSelectedItemPosition();
                } else if (pos == 3) {
                    rootView.findViewById(ViewIds.hintedLayout).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.typeZeroSection).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.typeZeroOneSection).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.otherSection).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.typeThreeLayout).setVisibility(View.VISIBLE);
                    rootView.findViewById(ViewIds.hiddenSection).setVisibility(View.GONE);
                    helpButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        
        // Extra toggle
        extraToggle.setOnClickListener(this::toggleExtraInputFromList);
        
        // Help button
        helpButton.setOnClickListener(this::showHelpDialogAlt);
        
        // Load assets
        try {
            // Builds the asset spinner's adapter the same way initViews does, so its positions
            // follow the order of this listing.
            String[] assetFiles = context.getAssets().list(StringDecoder.decode("", ""));
            ArrayList<String> assetList = new ArrayList<>();
            
            for (String file : assetFiles) {
                assetList.add(
                    file.replace(StringDecoder.decode("", ""), "")
                        .replace(StringDecoder.decode("", ""), "")
                );
            }
            
            assetSpinner.setAdapter(new ImageTextAdapter(context, assetList));
        } catch (Exception ex) {
            AppEnvironment.showToast(StringDecoder.decode("", ""), ex.getMessage());
        }
        
        // Load values from JSON
        try {
            // The folder is listed a second time. idx lines up with the adapter position because
            // both lists come from the same listing in the same order.
            String[] assetFiles = context.getAssets().list(StringDecoder.decode("", ""));
            
            // Set asset selection
            for (int idx = 0; idx < assetFiles.length; idx++) {
                String fileName = assetFiles[idx]
                    .replace(StringDecoder.decode("", ""), "")
                    .replace(StringDecoder.decode("", ""), "");
                    
                // The stored name is compared after the same two substrings are stripped. Each
                // match moves the selection, so with duplicate labels the last match wins. If the
                // key is missing, getString throws on the first pass and every later assignment is
                // skipped.
                if (fileName.equals(json.getString(StringDecoder.decode("", "")))) {
                    assetSpinner.setSelection(idx);
                }
            }
            
            // Set type
            int type = json.getInt(StringDecoder.decode("", ""));
            // A stored type of 6 maps to spinner position 3, and any other value is used as the
            // position directly. Example: 6 selects position 3 and 2 selects position 2.
            // submitConfig performs the reverse mapping, turning a matching item label into 6.
            if (type == 6) {
                typeSpinner.setSelection(3);
            } else {
                typeSpinner.setSelection(type);
            }
            
            // Set other values
            modeSpinner.setSelection(json.getInt(StringDecoder.decode("", "")));
            // Stored spinner positions are applied without range checks.
            protocolSpinner.setSelection(json.getInt(StringDecoder.decode("", "")));
            nameInput.setText(json.getString(StringDecoder.decode("", "")));
            // The config, URL, key, password and custom extra values are stored encrypted and are
            // decrypted through FileUtils.decryptWithKey. The name, remark and port are stored as
            // plain text.
            configInput.setText(FileUtils.decryptWithKey(json.getString(StringDecoder.decode("", ""))));
            urlInput.setText(FileUtils.decryptWithKey(json.getString(StringDecoder.decode("", ""))));
            remarkInput.setText(json.getString(StringDecoder.decode("", "")));
            extraToggle.setChecked(json.getBoolean(StringDecoder.decode("", "")));
            // This is the only optional field read here. A missing key yields false, while every
            // other getX call throws a JSONException and stops the remaining assignments.
            optionCheck.setChecked(json.has(StringDecoder.decode("", "")) ? json.getBoolean(StringDecoder.decode("", "")) : false);
            portInput.setText(json.getString(StringDecoder.decode("", "")));
            keyInput.setText(FileUtils.decryptWithKey(json.getString(StringDecoder.decode("", ""))));
            passwordInput.setText(FileUtils.decryptWithKey(json.getString(StringDecoder.decode("", ""))));
            // Carries the saved flag over only if the stored JSON already had it, so re-saving
            // keeps the flag unchanged.
            configSaved = json.has(StringDecoder.decode("", ""));
            
            // Set radio button colors
            int[] radioBtnIds = {ViewIds.firstRadio, ViewIds.secondRadio, ViewIds.thirdRadio};
            // This tinting sits inside the try block, so it runs only when every read above it
            // succeeded.
            for (int id : radioBtnIds) {
                ((RadioButton)rootView.findViewById(id)).setButtonTintList(
                    ColorStateList.valueOf(themeSettings.getBackgroundColor())
                );
            }
            
            // Set radio selection
            if (json.getString(StringDecoder.decode("", "")).equals(StringDecoder.decode("", ""))) {
                // The three checks are independent. If more than one matched, the last one
                // decides. If none matched, no radio button is checked, because this path sets no
                // default.
                radioGroup.check(ViewIds.firstRadio);
            }
            if (json.getString(StringDecoder.decode("", "")).equals(StringDecoder.decode("", ""))) {
                radioGroup.check(ViewIds.secondRadio);
            }
            if (json.getString(StringDecoder.decode("", "")).equals(StringDecoder.decode("", ""))) {
                radioGroup.check(ViewIds.thirdRadio);
            }
            
            // Set extra input
            if (json.getBoolean(StringDecoder.decode("", ""))) {
                extraInput.setText(StringDecoder.decode("", ""));
                extraInput.setEnabled(false);
            } else {
                extraInput.setText(FileUtils.decryptWithKey(json.getString(StringDecoder.decode("", ""))));
                extraInput.setEnabled(true);
            }
        } catch (Exception ex) {
            // On any failure, a toast shows the exception message. Fields already assigned keep
            // their values, and the rest keep whatever the layout or preferences gave them.
            AppEnvironment.showToast(StringDecoder.decode("", ""), ex.getMessage());
        }
        
        // Runs even after a failed load, so the dialog still opens with a partly filled form.
        dialog.setView(rootView);
    }
    
    /**
     * Call only after a setup method has attached rootView and after bindButtons, or the form has
     * no content or working save and close buttons.
     */
    public void show() {
        dialog.show();
    }

    /**
     * Keeps the extra field in step with the toggle. When checked, it shows a fixed text and is
     * locked. When unchecked, it is cleared and made editable so the user can type a custom value.
     */
    public final void toggleExtraInput(View view) {
        if (extraToggle.isChecked()) {
            extraInput.setText(StringDecoder.decode("", ""));
            extraInput.setEnabled(false);
        } else {
            extraInput.setText("");
            extraInput.setEnabled(true);
        }
    }
    
    /**
     * Composes a single config string from the entry dialog's fields and writes it into the main
     * form's configInput. The name is used verbatim, the host gets a fixed prefix, and six fields
     * must parse as integers. Fixed strings and a true boolean fill the remaining format slots.
     */
    public final void saveEntry(EditText nameField, EditText hostField, EditText addrField,
            EditText pathField, EditText userField, EditText passField, 
            EditText pubField, EditText shortIdField, AlertDialog dialogRef, View button) {
        
        try {
            String name = nameField.getText().toString();
            String host = StringDecoder.decode("", "") + hostField.getText().toString();
            String spx = StringDecoder.decode("", "");
            // Integer.parseInt rejects empty or non-numeric text. Example: "443" gives 443, while
            // "" or "44a" throws a NumberFormatException, which the catch turns into a toast.
            int address = Integer.parseInt(addrField.getText().toString());
            int path = Integer.parseInt(pathField.getText().toString());
            int user = Integer.parseInt(userField.getText().toString());
            int pass = Integer.parseInt(passField.getText().toString());
            String pbk = StringDecoder.decode("", "");
            String sid = StringDecoder.decode("", "");
            boolean psk = true;
            
            int key = Integer.parseInt(pubField.getText().toString());
            int shortId = Integer.parseInt(shortIdField.getText().toString());
            
            // The format receives thirteen arguments in a fixed order, with an empty string as the
            // eleventh. Reordering them changes where each value lands in the output.
            configInput.setText(String.format(
                StringDecoder.decode("",
                    ""),
                host, name, spx, address, path, user, pass, pbk, sid, psk, "", key, shortId));
                
            // Only the entry dialog is closed. The main dialog stays open with configInput updated
            // and nothing saved yet.
            dialogRef.dismiss();
        } catch (Exception ex) {
            // On a parse or format failure the entry dialog stays open, so the user can correct
            // the fields.
            AppEnvironment.showToast(StringDecoder.decode("", ""), ex.getMessage());
        }
    }
    
    /**
     * Opens a second, non-cancelable dialog on top of the main one, built from the entry layout
     * and themed with the accent color as its builder theme. It wires the save button to
     * ActionClickHandler and the close button to CloseClickListener.
     */
    public final void showHelpDialog(View view) {
        // Create separate dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(
                context,
                themeSettings.getAccentColor()
        );
        
        // A separate dialog instance, so dismissing it leaves the main form and its contents
        // untouched.
        AlertDialog helpDialog = builder.create();
        
        // Inflate entry view
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View helpView = layoutInflater.inflate(LayoutIds.entryDialog, null);
        
        // Find views
        EditText hostInput = helpView.findViewById(ViewIds.entryHostInput);
        EditText nameInput = helpView.findViewById(ViewIds.entryNameInput);
        EditText addrInput = helpView.findViewById(ViewIds.entryAddressInput);
        EditText pathInput = helpView.findViewById(ViewIds.entryPathInput);
        EditText userInput = helpView.findViewById(ViewIds.entryUserInput);
        EditText passInput = helpView.findViewById(ViewIds.entryPassInput);
        EditText pubInput = helpView.findViewById(ViewIds.entryPublicKeyInput);
        // These locals shadow the field nameInput and belong to helpView, not to the main form.
        EditText shortIdInput = helpView.findViewById(ViewIds.entryShortIdInput);
        
        // Apply theme
        ((TextView)helpView.findViewById(ViewIds.entryPrimaryLabel)).setTextColor(
            themeSettings.isDarkTheme() ? Color.BLACK : Color.WHITE
        );
        helpView.findViewById(ViewIds.headerView).setBackgroundColor(themeSettings.getBackgroundColor());
        ((TextView)helpView.findViewById(ViewIds.entrySecondaryLabel)).setTextColor(
            themeSettings.isDarkTheme() ? Color.BLACK : Color.WHITE
        );
        ((TextView)helpView.findViewById(ViewIds.titleText)).setTextColor(themeSettings.getBackgroundColor());
        helpView.findViewById(ViewIds.entrySaveButton).setBackgroundTintList(
            ColorStateList.valueOf(themeSettings.getBackgroundColor())
        );
        
        // Apply colors to input layouts
        int[] layoutIds = {
            ViewIds.inputLayout1, ViewIds.inputLayout2, ViewIds.inputLayout3, ViewIds.inputLayout4, 
            ViewIds.inputLayout5, ViewIds.inputLayout6, ViewIds.inputLayout7, ViewIds.inputLayout8
        };
        // This set includes inputLayout7 and inputLayout8 but not hintedLayout or typeThreeLayout,
        // and it is looked up in helpView. Any ID missing from that layout throws here.
        for (int id : layoutIds) {
            ((TextInputLayout)helpView.findViewById(id)).setBoxStrokeColor(themeSettings.getBackgroundColor());
        }
        
        // Set button actions
        helpView.findViewById(ViewIds.entrySaveButton).setOnClickListener(
            new ActionClickHandler(this, nameInput, hostInput, userInput, passInput, 
                addrInput, pathInput, pubInput, shortIdInput, helpDialog)
        );
        
        // ActionClickHandler receives the fields in name, host, user, pass, addr, path order,
        // which differs from the parameter order of saveEntry. The handler therefore decides which
        // field fills each slot. Both handlers also receive helpDialog.
        helpView.findViewById(ViewIds.closeButton).setOnClickListener(
            new CloseClickListener(this, helpDialog)
        );
        
        // Show dialog
        helpDialog.setCancelable(false);
        // create has already built the window, so getWindow is available here. The animation is
        // set before show so that it applies to this showing.
        helpDialog.getWindow().getAttributes().windowAnimations = AnimIds.dialogAnimation;
        helpDialog.setView(helpView);
        helpDialog.show();
    }

    /**
     * Does the same as toggleExtraInput. loadFromJson attaches this variant.
     */
    public final void toggleExtraInputFromList(View view) {
        if (extraToggle.isChecked()) {
            extraInput.setText(StringDecoder.decode("", ""));
            extraInput.setEnabled(false);
        } else {
            extraInput.setText("");
            extraInput.setEnabled(true);
        }
    }
    
    /**
     * Computes and writes the same string as saveEntry, with the same argument order, parsing
     * rules and failure handling.
     */
    public final void saveEntryLegacy(EditText nameField, EditText hostField, EditText addrField,
            EditText pathField, EditText userField, EditText passField, 
            EditText pubField, EditText shortIdField, AlertDialog dialogRef, View button) {
        
        try {
            String name = nameField.getText().toString();
            String host = StringDecoder.decode("", "") + hostField.getText().toString();
            String spx = StringDecoder.decode("", "");
            int address = Integer.parseInt(addrField.getText().toString());
            int path = Integer.parseInt(pathField.getText().toString());
            int user = Integer.parseInt(userField.getText().toString());
            int pass = Integer.parseInt(passField.getText().toString());
            String pbk = StringDecoder.decode("", "");
            String sid = StringDecoder.decode("", "");
            boolean psk = true;
            
            int key = Integer.parseInt(pubField.getText().toString());
            int shortId = Integer.parseInt(shortIdField.getText().toString());
            
            configInput.setText(String.format(
                StringDecoder.decode("",
                    ""),
                host, name, spx, address, path, user, pass, pbk, sid, psk, "", key, shortId));
                
            dialogRef.dismiss();
        } catch (Exception ex) {
            AppEnvironment.showToast(StringDecoder.decode("", ""), ex.getMessage());
        }
    }
    
    /**
     * Matches showHelpDialog except for the save handler, which is SecondaryClickHandler, and the
     * close button, which dismisses through a lambda calling dismissDialog.
     */
    public final void showHelpDialogAlt(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                context,
                themeSettings.getAccentColor()
        );
        
        AlertDialog helpDialog = builder.create();
        
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View helpView = layoutInflater.inflate(LayoutIds.entryDialog, null);
        
        // Get references to text fields
        EditText hostInput = helpView.findViewById(ViewIds.entryHostInput);
        EditText nameInput = helpView.findViewById(ViewIds.entryNameInput);
        EditText addrInput = helpView.findViewById(ViewIds.entryAddressInput);
        EditText pathInput = helpView.findViewById(ViewIds.entryPathInput);
        EditText userInput = helpView.findViewById(ViewIds.entryUserInput);
        EditText passInput = helpView.findViewById(ViewIds.entryPassInput);
        EditText pubInput = helpView.findViewById(ViewIds.entryPublicKeyInput);
        EditText shortIdInput = helpView.findViewById(ViewIds.entryShortIdInput);
        
        // Apply theming
        ((TextView)helpView.findViewById(ViewIds.entryPrimaryLabel)).setTextColor(
            themeSettings.isDarkTheme() ? Color.BLACK : Color.WHITE
        );
        helpView.findViewById(ViewIds.headerView).setBackgroundColor(themeSettings.getBackgroundColor());
        ((TextView)helpView.findViewById(ViewIds.entrySecondaryLabel)).setTextColor(
            themeSettings.isDarkTheme() ? Color.BLACK : Color.WHITE
        );
        ((TextView)helpView.findViewById(ViewIds.titleText)).setTextColor(themeSettings.getBackgroundColor());
        helpView.findViewById(ViewIds.entrySaveButton).setBackgroundTintList(
            ColorStateList.valueOf(themeSettings.getBackgroundColor())
        );
        
        int[] layoutIds = {
            ViewIds.inputLayout1, ViewIds.inputLayout2, ViewIds.inputLayout3, ViewIds.inputLayout4, 
            ViewIds.inputLayout5, ViewIds.inputLayout6, ViewIds.inputLayout7, ViewIds.inputLayout8
        };
        for (int id : layoutIds) {
            ((TextInputLayout)helpView.findViewById(id)).setBoxStrokeColor(themeSettings.getBackgroundColor());
        }
        
        // Set button listeners
        helpView.findViewById(ViewIds.entrySaveButton).setOnClickListener(
            new SecondaryClickHandler(this, nameInput, hostInput, userInput, passInput,
                addrInput, pathInput, pubInput, shortIdInput, helpDialog)
        );
        
        // The lambda captures helpDialog, so each opening closes only its own entry dialog.
        helpView.findViewById(ViewIds.closeButton).setOnClickListener(v -> dismissDialog(helpDialog, v));
        
        // Show dialog
        helpDialog.setCancelable(false);
        helpDialog.getWindow().getAttributes().windowAnimations = AnimIds.dialogAnimation;
        helpDialog.setView(helpView);
        helpDialog.show();
    }
    
    /**
     * Discards the form without calling any callback. Nothing typed is kept.
     */
    public final void closeDialog(View view) {
        dialog.dismiss();
    }
    
    /**
     * Validates the form, turns it into a JSONObject and passes it to the callback. The dialog
     * closes only after the callback returns. Every failure, including a missing asset selection,
     * ends in a toast and leaves the dialog open.
     */
    public final void submitConfig(ConfigCallback callback, View view) {
        JSONObject json = new JSONObject();
        
        try {
            // Get selected asset
            int assetIdx = assetSpinner.getSelectedItemPosition();
            // The folder is listed again so the selected position can be turned back into a file
            // name. With no selection the position is -1, the array access throws, and the catch
            // shows a toast.
            String[] assetFiles = context.getAssets().list(StringDecoder.decode("", ""));
            
            // Get type
            int type = typeSpinner.getSelectedItemPosition();
            // The item label is checked after reading the position. When it matches a fixed label,
            // the stored type becomes 6 instead of the position. Example: the matching item at
            // position 3 is saved as 6, and loadFromJson maps 6 back to 3.
            if (typeSpinner.getSelectedItem().toString().equals(StringDecoder.decode("", ""))) {
                type = 6;
            }
            
            // Check protocol
            if (type == 0 && 
                    protocolSpinner.getSelectedItemPosition() == 0) {
                // Type 0 with the first protocol position is rejected. A short toast appears and
                // the method returns before any JSON is built, so the callback is not called and
                // the dialog stays open.
                Toast.makeText(context,
                        StringDecoder.decode("",
                            ""),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            
            // Build JSON
            json.put(StringDecoder.decode("", ""),
                    assetFiles[assetIdx].replace(StringDecoder.decode("", ""), "")
                         .replace(StringDecoder.decode("", ""), ""));
            json.put(StringDecoder.decode("", ""), type);
            json.put(StringDecoder.decode("", ""), getRadioValue());
            json.put(StringDecoder.decode("", ""), nameInput.getText().toString());
            // The config, URL, extra value, key and password are encrypted with
            // FileUtils.encryptWithKey. loadFromJson decrypts exactly these five.
            json.put(StringDecoder.decode("", ""), FileUtils.encryptWithKey(configInput.getText().toString()));
            // The URL is passed through normalizeValue before encryption, so the value loaded back
            // can differ from what was typed.
            json.put(StringDecoder.decode("", ""),
                    FileUtils.encryptWithKey(FileUtils.normalizeValue(urlInput.getText().toString())));
            json.put(StringDecoder.decode("", ""), remarkInput.getText().toString());
            // The toggle state is saved separately from the extra field. The field's current text
            // is encrypted and stored even when the toggle locks it to the fixed text.
            json.put(StringDecoder.decode("", ""), extraToggle.isChecked());
            json.put(StringDecoder.decode("", ""), optionCheck.isChecked());
            json.put(StringDecoder.decode("", ""), FileUtils.encryptWithKey(extraInput.getText().toString()));
            json.put(StringDecoder.decode("", ""), portInput.getText().toString());
            json.put(StringDecoder.decode("", ""), protocolSpinner.getSelectedItemPosition());
            json.put(StringDecoder.decode("", ""), modeSpinner.getSelectedItemPosition());
            json.put(StringDecoder.decode("", ""),
                    FileUtils.encryptWithKey(keyInput.getText().toString()));
            json.put(StringDecoder.decode("", ""),
                    FileUtils.encryptWithKey(passwordInput.getText().toString()));
            
            // When the flag is false the key is omitted entirely rather than written as false,
            // because loadFromJson tests it with has.
            if (configSaved) {
                json.put(StringDecoder.decode("", ""), true);
            }
            
            // Return result and close
            callback.onResult(json);
            // Runs only after onResult returns normally. If the callback throws, the catch shows a
            // toast and the form stays open.
            dialog.dismiss();
        } catch (Exception ex) {
            AppEnvironment.showToast(StringDecoder.decode("", ""), ex.getMessage());
        }
    }
    
    /**
     * Maps the checked radio button to a stored string by choosing a value and key pair for
     * StringDecoder.decode. The result is compared against the same radio values in loadFromJson.
     */
    public final String getRadioValue() {
        String value;
        String key;
        
        if (radioGroup.getCheckedRadioButtonId() == ViewIds.firstRadio) {
            value = "";
            key = "";
        } else if (radioGroup.getCheckedRadioButtonId() == ViewIds.secondRadio) {
            value = "";
            key = "";
        } else {
            // Also taken when no button is checked, since getCheckedRadioButtonId then returns -1.
            // This case can arise after loadFromJson matched no stored value.
            value = "";
            key = "";
        }
        
        return StringDecoder.decode(value, key);
    }

    /**
     * Must run after a setup method, since it looks up buttons through rootView. The callback is
     * captured by the save listener, so calling this again replaces the earlier callback.
     */
    public void bindButtons(ConfigCallback callback) {
        // Add click listeners to buttons
        rootView.findViewById(ViewIds.closeButton).setOnClickListener(this::closeDialog);
        // The lambda defers submitConfig until the click happens, so it reads the widgets as they
        // are at that moment.
        rootView.findViewById(ViewIds.saveButton).setOnClickListener(v -> submitConfig(callback, v));
    }
}
