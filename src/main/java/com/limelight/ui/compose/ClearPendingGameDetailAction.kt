/*
 * A no-argument callback that clears the pending game-detail id by setting its state to null.
 */
package com.limelight.ui.compose

import androidx.compose.runtime.MutableState

internal class ClearPendingGameDetailAction(
    private val pendingGameDetailId: MutableState<Long?>,
) : () -> Unit {
    override fun invoke() {
        pendingGameDetailId.value = null
    }
}
