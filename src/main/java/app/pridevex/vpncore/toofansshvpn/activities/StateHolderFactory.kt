/*
 * Creates a new StateHolder on every invoke; no instance is reused.
 */
package app.pridevex.vpncore.toofansshvpn.activities

import unnamed.StateHolder

object StateHolderFactory : () -> StateHolder {
    override fun invoke(): StateHolder {
        return StateHolder()
    }
}
