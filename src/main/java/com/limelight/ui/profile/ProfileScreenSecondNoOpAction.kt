/*
 * Another singleton no-argument callback whose invoke performs no work.
 */
package com.limelight.ui.profile

internal object ProfileScreenSecondNoOpAction : () -> Unit {
    override fun invoke() {
    }
}
