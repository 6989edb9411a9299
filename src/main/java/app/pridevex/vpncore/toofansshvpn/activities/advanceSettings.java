/*
 * Shows and edits the advanced connection settings held by getConfig(). onCreate binds nine text
 * fields, eleven clickable rows and nine checkboxes, fills them from the stored config, and
 * attaches listeners that write edits back as they happen. Text watchers store on every keystroke.
 * Rows and checkboxes store checkbox states. A tunneling preferences dialog refreshes two summary
 * labels read from getPref(). A lock flag from AppLog.isLocked(), read once in onCreate, disables
 * the inputs and is passed to the click handlers so rows stop flipping and the dialog is not
 * shown. Back navigation opens OpenVPNClient and closes this screen.
 */
package app.pridevex.vpncore.toofansshvpn.activities;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;

import unnamed.AppEnvironment;
import unnamed.CredentialsDialog;
import unnamed.LayoutIds;
import unnamed.AppLog;
import unnamed.StringDecoder;
import unnamed.StringIds;
import unnamed.DrawableIds;
import unnamed.ViewIds;

public class advanceSettings extends OpenVPNClientBase {

    /**
     * Loop counters for the binding loops in onCreate. Because they are fields, not locals, they
     * keep their final values afterwards: viewIndex ends at 11, and checkIndex, editIndex and
     * layoutIndex at 9.
     */
    public int viewIndex = 0;
    public int checkIndex = 0;
    public int editIndex = 0;
    public int layoutIndex = 0;
    /**
     * onCreate fills indexes 0 to 8 from chkViews_, and the handlers below read and write indexes
     * 1 to 7.
     */
    public final CheckBox[] chkViews = new CheckBox[10];
    /**
     * onCreate fills indexes 0 to 10 from views_, one per clickable option row.
     */
    public final View[] views = new View[13];
    /**
     * Index order matches edtViews_ and til_views_ in onCreate. The watchers use 0 for the config
     * name, 1 and 2 for host and port, 4 for the raw profile, 5 for buffer size, 6 for DNS, 7 for
     * the test URL and 8 for payload size.
     */
    public final EditText[] edtViews = new EditText[9];
    public final TextInputLayout[] til_views = new TextInputLayout[9];

    public final boolean invert(boolean val){
        return !val;
    }

    // A row click flips its checkbox unless editing is locked, then stores the checkbox state.
    public final void onCheckToggled(boolean locked,View view){
        // Only rows 1 to 5 are matched; clicks on other rows match no branch and change nothing.
        // When locked, the checkbox is not flipped, but its current state is still written to the
        // config.
        if(view.getId() == ViewIds.optionRow1){
            if(!locked){
                chkViews[1].setChecked(invert(chkViews[1].isChecked()));
            }
            getConfig().setOption1Enabled(chkViews[1].isChecked());
        }else if(view.getId() == ViewIds.optionRow2){
            if(!locked){
                chkViews[2].setChecked(invert(chkViews[2].isChecked()));
            }
            getConfig().setOption2Enabled(chkViews[2].isChecked());
        }else if(view.getId() == ViewIds.optionRow3){
            if(!locked){
                chkViews[3].setChecked(invert(chkViews[3].isChecked()));
            }
            getConfig().setOption3Enabled(chkViews[3].isChecked());
        }else if(view.getId() == ViewIds.optionRow4){
            if(!locked){
                chkViews[4].setChecked(invert(chkViews[4].isChecked()));
            }
            getConfig().setOption4Enabled(chkViews[4].isChecked());
        }else if(view.getId() == ViewIds.optionRow5){
            if(!locked){
                chkViews[5].setChecked(invert(chkViews[5].isChecked()));
            }
            getConfig().setOption5Enabled(chkViews[5].isChecked());
        }
    }

    public final void onOptionClicked(View view){
        // A CheckBox toggles itself before its click listener runs, so isChecked() already shows
        // the new state. Checkboxes 1 to 7 map to options 1 to 7, and any other id is ignored.
        if(view.getId() == ViewIds.optionCheck1){
            getConfig().setOption1Enabled(chkViews[1].isChecked());
        }else if(view.getId() == ViewIds.optionCheck2){
            getConfig().setOption2Enabled(chkViews[2].isChecked());
        }else if(view.getId() == ViewIds.optionCheck3){
            getConfig().setOption3Enabled(chkViews[3].isChecked());
        }else if(view.getId() == ViewIds.optionCheck4){
            getConfig().setOption4Enabled(chkViews[4].isChecked());
        }else if(view.getId() == ViewIds.optionCheck5){
            getConfig().setOption5Enabled(chkViews[5].isChecked());
        }else if(view.getId() == ViewIds.optionCheck6){
            getConfig().setOption6Enabled(chkViews[6].isChecked());
        }else if(view.getId() == ViewIds.optionCheck7){
            getConfig().setOption7Enabled(chkViews[7].isChecked());
        }
    }

    public final void onPrefsClicked(TextView noneTunneling,TextView customTunneling,boolean locked,View view){
        // A new dialog and listener are built on every tap.
        CredentialsDialog prefsDialog = new CredentialsDialog(this);
        prefsDialog.setListener(new CredentialsDialog.Callback() {
            @Override
            public void onReset() {
                    // Reset and save both re-read the same two preference strings that onCreate
                    // uses, so the labels show the stored values after either callback.
                    noneTunneling.setText(StringDecoder.decode("", "") + getPref().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
                    customTunneling.setText(StringDecoder.decode("", "") + getPref().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));

            }
            @Override
            public void onSave() {
                noneTunneling.setText(StringDecoder.decode("", "") + getPref().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
                customTunneling.setText(StringDecoder.decode("", "") + getPref().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));

            }
        });
        // When locked, the dialog is built but not shown.
        if(!locked)
            prefsDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The status bar and toolbar share the primary theme color, so both follow a theme change
        // on the next onCreate.
        getWindow().setStatusBarColor(getConfig().getPrimaryThemeColor());
        setContentView(LayoutIds.advanceSettings);

        final Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setTitle(resString(StringIds.advanceSettingsTitle));
        toolbar.setSubtitle(StringDecoder.decode("", ""));

        toolbar.setBackgroundColor(getConfig().getPrimaryThemeColor());
        // A dark theme gets black title and subtitle text and the dark navigation icon; otherwise
        // the text is white and the icon is the light one.
        toolbar.setTitleTextColor(getConfig().isDarkTheme()? Color.BLACK : Color.WHITE);
        toolbar.setSubtitleTextColor(getConfig().isDarkTheme()? Color.BLACK : Color.WHITE);
        toolbar.setNavigationIcon(getConfig().isDarkTheme() ? DrawableIds.navigation_icon_dark : DrawableIds.navigation_icon_light);

        setSupportActionBar(toolbar);
        // The toolbar arrow only finishes this activity, unlike onBackPressed, which also starts
        // OpenVPNClient.
        toolbar.setNavigationOnClickListener(v -> finish());

        // Any exception while binding, for example a findViewById that returns null and is then
        // dereferenced, stops the rest of setup and is shown as a toast with its message.
        try {

            int[] views_ = {
                    ViewIds.optionRow0, ViewIds.optionRow1, ViewIds.optionRow2, ViewIds.optionRow3, ViewIds.optionRow4, ViewIds.optionRow5, ViewIds.optionRow6, ViewIds.optionRow7, ViewIds.optionRow8, ViewIds.optionRow9, ViewIds.optionRow10
            };

            int[] chkViews_ = {
                    ViewIds.optionCheck0, ViewIds.optionCheck1, ViewIds.optionCheck2, ViewIds.optionCheck3, ViewIds.optionCheck4, ViewIds.optionCheck5, ViewIds.optionCheck6, ViewIds.optionCheck7, ViewIds.optionCheck8
            };

            int[] til_views_ = {
                    ViewIds.configNameLayout, ViewIds.hostLayout, ViewIds.portLayout, ViewIds.spareInputLayout, ViewIds.rawProfileLayout, ViewIds.bufferSizeLayout, ViewIds.vpnDnsLayout, ViewIds.connectivityTestUrlLayout, ViewIds.payloadSizeLayout
            };

            int[] edtViews_ = {
                    ViewIds.configNameInput, ViewIds.hostInput, ViewIds.portInput, ViewIds.spareInput, ViewIds.rawProfileInput, ViewIds.bufferSizeInput, ViewIds.vpnDnsInput, ViewIds.connectivityTestUrlInput, ViewIds.payloadSizeInput
            };

            // Read once and captured by the lambdas below, so a later change to the lock does not
            // reach views or handlers already set up here.
            boolean locked = AppLog.isLocked();

            // The bound is edtViews.length (9), so edtViews_ must list at least that many ids, in
            // field order.
            for(editIndex = 0;editIndex < edtViews.length;editIndex++) {
                edtViews[editIndex] = findViewById(edtViews_[editIndex]);
                edtViews[editIndex].setEnabled(!locked);
                edtViews[editIndex].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9f);
            }

            // Each layout's outline takes the theme color. til_views_ is indexed by
            // til_views.length (9) in the same way.
            for(layoutIndex = 0;layoutIndex < til_views.length;layoutIndex++) {
                til_views[layoutIndex] = findViewById(til_views_[layoutIndex]);
                til_views[layoutIndex].setBoxStrokeColor(getConfig().getPrimaryThemeColor());
            }

            // Watchers are attached before the fields are filled at the end of onCreate. Those
            // setText calls fire them too and write the loaded values back, trimmed.
            edtViews[0].addTextChangedListener(new TextWatcher() {
                 @Override
                 public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                 }
                 @Override
                 public void onTextChanged(CharSequence s, int start, int before, int count) {
                      String configName = edtViews[0].getText().toString().trim();
                      getConfig().setConfigName(configName);
                 }
                 @Override
                 public void afterTextChanged(Editable s) {
                 }
            });

            edtViews[1].addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        String host = edtViews[1].getText().toString().trim();
                        String port = edtViews[2].getText().toString().trim();
                        getConfig().setHostPort(host+ StringDecoder.decode("", "")+port);
                    }
                    @Override
                    public void afterTextChanged(Editable s) {
                    }
            });

            edtViews[2].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String host = edtViews[1].getText().toString().trim();
                    String port = edtViews[2].getText().toString().trim();
                    getConfig().setHostPort(host+ StringDecoder.decode("", "")+port);
                }
                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // Index 3 gets no watcher, so edits in that field are not written to the config here.
            edtViews[4].addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        String rawProfile = edtViews[4].getText().toString().trim();
                        getConfig().setRawProfile(rawProfile);
                    }
                    @Override
                    public void afterTextChanged(Editable s) {

                    }
            });

            edtViews[5].addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        String bufferSize = edtViews[5].getText().toString().trim();
                        try {
                            // An empty field is parsed from a decoded fallback string instead of
                            // the empty text. Input such as "12a", or a number beyond int range,
                            // throws, and the previous size is kept.
                            getConfig().setBufferSize(Integer.parseInt(bufferSize.isEmpty() ? StringDecoder.decode("", "") : bufferSize));
                        } catch (NumberFormatException ignored) {
                            // not a whole number in int range: the stored size stays
                        }
                    }
                    @Override
                    public void afterTextChanged(Editable s) {

                    }
            });

            edtViews[6].addTextChangedListener(new TextWatcher() {
                     @Override
                     public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                     }
                     @Override
                     public void onTextChanged(CharSequence s, int start, int before, int count) {
                        String vpnDns = edtViews[6].getText().toString().trim();
                        getConfig().setVpnDns(vpnDns);
                     }
                     @Override
                     public void afterTextChanged(Editable s) {
                     }
            });

            edtViews[7].addTextChangedListener(new TextWatcher() {
                  @Override
                  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                  }
                  @Override
                  public void onTextChanged(CharSequence s, int start, int before, int count) {
                      String connectivityTestUrl = edtViews[7].getText().toString().trim();
                      getConfig().setConnectivityTestUrl(connectivityTestUrl);
                  }
                  @Override
                  public void afterTextChanged(Editable s) {
                  }
            });

            edtViews[8].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String payloadSize = edtViews[8].getText().toString().trim();
                    try {
                        // Parsed the same way as the buffer size: the decoded fallback is used
                        // when the field is empty, and bad input is skipped.
                        getConfig().setPayloadSize(Integer.parseInt(payloadSize.isEmpty() ? StringDecoder.decode("", "") : payloadSize));
                    } catch (NumberFormatException ignored) {
                        // not a whole number in int range: the stored size stays
                    }
                }
                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // Every row gets the handler, including rows with no case in onCheckToggled. The
            // lambda captures locked and the clicked view, not the loop counter field.
            for(viewIndex = 0;viewIndex < views_.length;viewIndex++){
                views[viewIndex] = findViewById(views_[viewIndex]);
                views[viewIndex].setOnClickListener(view -> onCheckToggled(locked,view));
            }

            for(checkIndex = 0;checkIndex < chkViews_.length;checkIndex++){
                chkViews[checkIndex] = findViewById(chkViews_[checkIndex]);
                chkViews[checkIndex].setOnClickListener(view -> onOptionClicked(view));
                // Disabled when locked, so a direct tap does nothing. A row tap still reaches
                // onCheckToggled, which then only re-stores the unchanged state.
                chkViews[checkIndex].setEnabled(!locked);
                chkViews[checkIndex].setButtonTintList(ColorStateList.valueOf(getConfig().getPrimaryThemeColor()));
            }

            TextView noneTunneling = findViewById(ViewIds.noneTunnelingText);
            TextView customTunneling = findViewById(ViewIds.customTunnelingText);

            // Each label is a decoded prefix followed by the stored preference, or by the decoded
            // fallback when that key is unset.
            noneTunneling.setText(StringDecoder.decode("","")+ getPref().getString(StringDecoder.decode("",""), StringDecoder.decode("","")));
            customTunneling.setText(StringDecoder.decode("", "") +getPref().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));

            findViewById(ViewIds.tunnelingPrefsButton).setOnClickListener(view -> onPrefsClicked(noneTunneling,customTunneling,locked,view));

            // Index 0 fills the host field and index 1 the port field. If the array has fewer than
            // two entries, the exception goes to the catch below.
            String[] host_tuple = getConfig().getHostPortParts();
            edtViews[0].setText(getConfig().getConfigName());
            edtViews[1].setText(host_tuple[0]);edtViews[2].setText(host_tuple[1]);
            edtViews[4].setText(getConfig().getRawProfile());
            edtViews[5].setText(String.valueOf(getConfig().getBufferSize()));
            edtViews[6].setText(getConfig().getVpnDns());
            edtViews[7].setText(getConfig().getConnectivityTestUrl());
            edtViews[8].setText(String.valueOf(getConfig().getPayloadSize()));
            // Only checkboxes 1 to 7 are loaded from the config; checkboxes 0 and 8 keep whatever
            // state the layout gives them.
            chkViews[1].setChecked(getConfig().isOption1Enabled());
            chkViews[2].setChecked(getConfig().isOption2Enabled());
            chkViews[3].setChecked(getConfig().isOption3Enabled());
            chkViews[4].setChecked(getConfig().isOption4Enabled());
            chkViews[5].setChecked(getConfig().isOption5Enabled());
            chkViews[6].setChecked(getConfig().isOption6Enabled());
            chkViews[7].setChecked(getConfig().isOption7Enabled());

            ((TextView)findViewById(ViewIds.sectionTitle)).setTextColor(getConfig().getPrimaryThemeColor());

        }catch (Exception e){
            // The title is decoded and the body is the exception message, which may be null for
            // some exceptions.
            AppEnvironment.showToast(StringDecoder.decode("",""), e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        // Opens OpenVPNClient with no transition animation and finishes this activity before the
        // default back handling runs. The default handling also finishes the activity.
        Intent intent = new Intent(this, OpenVPNClient.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
        super.onBackPressed();
    }
}
