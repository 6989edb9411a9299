/*
 * Constant aliases for the color resource ids of the dark background, the header background and
 * the status bar.
 */
package unnamed;

import app.pridevex.vpncore.toofansshvpn.R;

// Colours read with getColor.
public final class ColorIds {
    public static final int DARK_BACKGROUND = R.color.dark_background;
    public static final int HEADER_BACKGROUND = R.color.header_background;
    public static final int STATUS_BAR_COLOR = R.color.status_bar_color;
}
