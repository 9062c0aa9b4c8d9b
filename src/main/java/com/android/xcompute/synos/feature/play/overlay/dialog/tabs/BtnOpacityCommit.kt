/*
 * Commits the edited button opacity from shared float state into settings, calling
 * onUpdateSettings with a copied settings value only when the opacity actually changed.
 */
package com.android.xcompute.synos.feature.play.overlay.dialog.tabs

import androidx.compose.runtime.MutableFloatState

import com.android.xcompute.synos.feature.play.viewmodel.state.InputUiSettings

import kotlin.math.abs

internal class BtnOpacityCommit(
    private val settings: InputUiSettings,
    private val onUpdateSettings: (InputUiSettings) -> Unit,
    private val btnOpacityState: MutableFloatState,
) : () -> Unit {
    override fun invoke() {
        // A difference of 0.001 or less counts as unchanged, so state 0.5004 against stored 0.5
        // sends nothing.
        if (abs(btnOpacityState.floatValue - settings.btnOpacity) > 0.001f) {
            onUpdateSettings(settings.copy(btnOpacity = btnOpacityState.floatValue))
        }
    }
}
