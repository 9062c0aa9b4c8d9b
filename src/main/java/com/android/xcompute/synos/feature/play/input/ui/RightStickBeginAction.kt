package com.android.xcompute.synos.feature.play.input.ui

import androidx.compose.runtime.MutableState

private class RightStickBeginAction(
    private val applyRightStickResolution: (RightStickInputOwnerResolution) -> Unit,
    private val rightStickState: MutableState<RightStickInputOwnerState>
) : () -> Unit {
    override fun invoke() {
        // Starts an InvisibleLayer interaction from the state value read at call time, then
        // applies the resolution.
        applyRightStickResolution(
            rightStickState.value.beginRightStickOwnerInteraction(
                owner = RightStickInputOwner.InvisibleLayer
            )
        )
    }
}
