/*
 * Holds the id of the shake animation resource from the generated R class.
 */
package unnamed;

import app.pridevex.vpncore.toofansshvpn.R;

// Animations.
public final class MotionIds {
    public static final int SHAKE = R.anim.shake;
}
