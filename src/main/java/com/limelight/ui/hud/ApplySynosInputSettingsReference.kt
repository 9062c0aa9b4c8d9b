/*
 * Adapts a receiver into an (InputUiSettings) -> Unit callback that calls applySynosInputSettings
 * on it.
 */
package com.limelight.ui.hud

import com.android.xcompute.synos.feature.play.viewmodel.state.InputUiSettings

/**
 * Function reference to GameHudComposeView.applySynosInputSettings with one InputUiSettings
 * argument.
 */
private class ApplySynosInputSettingsReference(private val receiver: Any) : (InputUiSettings) -> Unit {
    /**
     * The receiver is cast here on each call, not at construction.
     */
    override fun invoke(p0: InputUiSettings) {
        (receiver as GameHudComposeView).applySynosInputSettings(p0)
    }
}
