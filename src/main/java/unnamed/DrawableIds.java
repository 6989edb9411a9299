/*
 * Constant aliases for drawable resource ids: list row backgrounds, on and off state drawables,
 * notification and connection icons, and light and dark navigation icons.
 */
package unnamed;

import app.pridevex.vpncore.toofansshvpn.R;

// Drawables: notification icons, navigation icons and list backgrounds.
public final class DrawableIds {
    public static final int BG_DEFAULT = R.drawable.bg_default;
    public static final int BG_HIGHLIGHT = R.drawable.bg_highlight;
    public static final int DRAWABLE_OFF = R.drawable.drawable_off;
    public static final int DRAWABLE_ON = R.drawable.drawable_on;
    public static final int connectedIcon = R.drawable.connectedicon;
    public static final int disconnectedIcon = R.drawable.disconnectedicon;
    public static final int largeIcon = R.drawable.largeicon;
    public static final int navigation_icon_dark = R.drawable.navigation_icon_dark;
    public static final int navigation_icon_light = R.drawable.navigation_icon_light;
    public static final int notifIcon2 = R.drawable.notificon2;
}
