/*
 * Wraps a view's dismissSaveSizeWarning call as a no-argument callback.
 */
package com.limelight.ui.hud

private class DismissSaveSizeWarningAction(private val view: GameHudComposeView) : () -> Unit {
    override fun invoke() = view.dismissSaveSizeWarning()
}
