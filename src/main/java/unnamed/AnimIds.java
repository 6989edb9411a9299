/*
 * Constant aliases for style and animation resource ids. Several names point at the same resource:
 * ANIM_DIALOG, dialogAnimation and dialog_animation are all R.style.DialogAnimation, and every
 * accent, alert and highlight pair maps to AlertDark and AlertLight. Changing one of those styles
 * therefore changes all of its aliases.
 */
package unnamed;

import app.pridevex.vpncore.toofansshvpn.R;

// Dialog window animations, themes and the blink animation.
public final class AnimIds {
    public static final int ANIM_DIALOG = R.style.DialogAnimation;
    public static final int BLINK = R.anim.blink;
    public static final int THEME_DARK = R.style.AppTheme_Dark;
    public static final int THEME_LIGHT = R.style.AppTheme_Light;
    public static final int accentDark = R.style.AlertDark;
    public static final int accentLight = R.style.AlertLight;
    public static final int alertDark = R.style.AlertDark;
    public static final int alertLight = R.style.AlertLight;
    public static final int dialogAnimation = R.style.DialogAnimation;
    public static final int dialog_animation = R.style.DialogAnimation;
    public static final int highlightDark = R.style.AlertDark;
    public static final int highlightLight = R.style.AlertLight;
}
