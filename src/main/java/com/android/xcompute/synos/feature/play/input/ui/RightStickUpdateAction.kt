/*
 * Two-float callback that wraps x and y into an Offset and updates the right-stick value for the
 * invisible layer owner, then passes the result to the apply function.
 */
package com.android.xcompute.synos.feature.play.input.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

private class RightStickUpdateAction(
    private val applyRightStickResolution: (RightStickRuntimeResolution) -> Unit,
    private val rightStickState: MutableState<RightStickRuntimeState>
) : (Float, Float) -> Unit {
    /**
     * rightStickState is read at call time, so each update starts from that state's newest value.
     */
    override fun invoke(x: Float, y: Float) {
        applyRightStickResolution(
            updateRightStickOwnerValue(
                rightStickState.value,
                owner = RightStickInputOwner.InvisibleLayer,
                value = Offset(x, y)
            )
        )
    }
}
