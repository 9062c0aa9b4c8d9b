/*
 * Zero-argument callback that ends the invisible layer's right-stick interaction. It reads the
 * state's current value on each call and hands the computed resolution to the apply function.
 */
package com.android.xcompute.synos.feature.play.input.ui

import androidx.compose.runtime.MutableState

private class RightStickEndAction(
    private val applyRightStickResolution: (RightStickRuntimeResolution) -> Unit,
    private val rightStickState: MutableState<RightStickRuntimeState>
) : () -> Unit {
    override fun invoke() {
        applyRightStickResolution(
            endRightStickOwnerInteraction(
                rightStickState.value,
                owner = RightStickInputOwner.InvisibleLayer
            )
        )
    }
}
