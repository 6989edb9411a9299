/*
 * Resolves the CreationExtras for building a ViewModel: the given producer's result when one
 * exists, otherwise the activity's defaults.
 */
package app.pridevex.vpncore.toofansshvpn.activities

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class ViewModelCreationExtrasFallback(
    private val producer: (() -> CreationExtras)?,
    private val activity: ComponentActivity
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        // The producer runs again on each invoke; only a null producer falls back to defaults.
        return producer?.invoke() ?: activity.defaultViewModelCreationExtras
    }
}
