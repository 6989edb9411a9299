/*
 * Supplies a ComponentActivity's default ViewModelProvider.Factory as a no-argument function,
 * reading it from the activity on each invoke.
 */
package app.pridevex.vpncore.toofansshvpn.activities

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class ActivityViewModelFactory(
    private val activity: ComponentActivity
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
