/*
 * Singleton no-argument callback; invoking it has no effect at all.
 */
package com.limelight.ui.profile

internal object ProfileScreenNoOpAction : () -> Unit {
    override fun invoke() {
    }
}
