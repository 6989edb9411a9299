/*
 * Copies each layout resource id from the generated R class into a named constant, so callers
 * refer to layouts through this class; the values are fixed when the class is loaded.
 */
package unnamed;

import app.pridevex.vpncore.toofansshvpn.R;

// Layouts of the app's screens, dialogs and list items.
public final class LayoutIds {
    public static final int ACTIVITY_CONFIG = R.layout.activity_config;
    public static final int DIALOG_EDIT = R.layout.dialog_edit;
    public static final int ITEM_LAYOUT = R.layout.item_layout;
    public static final int LAYOUT_LOGIN = R.layout.layout_login;
    public static final int LAYOUT_SPLASH = R.layout.layout_splash;
    public static final int advanceSettings = R.layout.advance_settings;
    /**
     * SpecialConfigDialog inflates this layout both for a new entry and for an entry rebuilt from
     * JSON, and looks up all its widgets in it.
     */
    public static final int configDialog = R.layout.config_dialog;
    public static final int dialog_highlight_box = R.layout.dialog_highlight_box;
    public static final int entryDialog = R.layout.entry_dialog;
    public static final int imageItem = R.layout.image_item;
    public static final int profileEditor = R.layout.profile_editor;
    public static final int proxy_settings = R.layout.proxy_settings;
    public static final int serverItem = R.layout.server_item;
    public static final int spinnerDropdownItem = R.layout.spinner_dropdown_item;
    public static final int spinnerItem = R.layout.spinner_item;
}
