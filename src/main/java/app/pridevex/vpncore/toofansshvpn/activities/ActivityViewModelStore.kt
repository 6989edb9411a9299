/*
 * Gives a ComponentActivity's ViewModelStore as a no-argument function, fetching it from the
 * activity on each invoke.
 */
package app.pridevex.vpncore.toofansshvpn.activities

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStore(
    private val activity: ComponentActivity
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
