/*
 * Each field holds a generated colour resource id, not a colour value. Resolve it through a
 * Context's resources before use.
 */
package unnamed;

import app.pridevex.vpncore.toofansshvpn.R;

// Theme colours read by VpnSettings.
public final class TextColors {
    public static final int backgroundDefault = R.color.backgroundDefault;
    public static final int primaryDark = R.color.primaryDark;
    public static final int primaryLight = R.color.primaryLight;
    public static final int secondaryDark = R.color.secondaryDark;
    public static final int secondaryLight = R.color.secondaryLight;
    public static final int surfaceDark = R.color.surfaceDark;
    public static final int surfaceLight = R.color.surfaceLight;
    public static final int textDark = R.color.textDark;
    public static final int textLight = R.color.textLight;
}
