/*
 * Zero-argument callback that begins a right-stick interaction for the invisible layer owner. It
 * reads the state's current value on each call and passes the resulting resolution to the apply
 * function.
 */
package com.android.xcompute.synos.feature.play.input.ui

import androidx.compose.runtime.MutableState

private class RightStickBeginAction(
    private val applyRightStickResolution: (RightStickRuntimeResolution) -> Unit,
    private val rightStickState: MutableState<RightStickRuntimeState>
) : () -> Unit {
    override fun invoke() {
        applyRightStickResolution(
            beginRightStickOwnerInteraction(
                rightStickState.value,
                owner = RightStickInputOwner.InvisibleLayer
            )
        )
    }
}
