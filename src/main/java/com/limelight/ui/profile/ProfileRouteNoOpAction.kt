/*
 * Shared no-argument callback that does nothing when invoked.
 */
package com.limelight.ui.profile

internal object ProfileRouteNoOpAction : () -> Unit {
    override fun invoke() {
    }
}
