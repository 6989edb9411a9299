/*
 * Applies a captured boolean through setCheckRoot on the base's config when invoke runs.
 */
package app.pridevex.vpncore.toofansshvpn.activities

class ApplyConfigFlagContinuation(
    private val base: OpenVPNClientBase,
    private val value: Boolean
) {
    fun invoke() {
        // Skipped entirely when config is null.
        base.config?.setCheckRoot(value)
    }
}
