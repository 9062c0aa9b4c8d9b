package com.limelight.ui.compose

import androidx.compose.runtime.MutableState

/**
 * Null means no game detail is pending, and each call resets to that.
 */
private class ClearPendingGameDetailAction(
    private val pendingGameDetailId: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        pendingGameDetailId.value = null
    }
}
