/*
 * A shared no-argument callback whose invoke does nothing.
 */
package com.limelight.ui.hud

private object SourceConfirmNoOp4 : () -> Unit {
    override fun invoke() = Unit
}
