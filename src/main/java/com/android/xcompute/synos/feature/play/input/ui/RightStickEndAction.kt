package com.android.xcompute.synos.feature.play.input.ui

import androidx.compose.runtime.MutableState

private class RightStickEndAction(
    private val applyRightStickResolution: (RightStickInputOwnerResolution) -> Unit,
    private val rightStickState: MutableState<RightStickInputOwnerState>
) : () -> Unit {
    override fun invoke() {
        // Ends the InvisibleLayer interaction using the state value read at call time.
        applyRightStickResolution(
            rightStickState.value.endRightStickOwnerInteraction(
                owner = RightStickInputOwner.InvisibleLayer
            )
        )
    }
}
