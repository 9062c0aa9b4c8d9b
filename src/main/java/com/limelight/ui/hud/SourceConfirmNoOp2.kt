/*
 * A shared no-argument callback whose invoke does nothing.
 */
package com.limelight.ui.hud

private object SourceConfirmNoOp2 : () -> Unit {
    override fun invoke() = Unit
}
