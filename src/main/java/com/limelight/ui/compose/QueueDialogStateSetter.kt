package com.limelight.ui.compose

import androidx.compose.runtime.MutableState

import com.limelight.ui.library.QueueDialogState

internal class QueueDialogStateSetter(
    private val queueDialogState: MutableState<QueueDialogState?>,
) : (QueueDialogState) -> Unit {
    /**
     * Replaces the shown queue dialog. This setter cannot clear it, because the parameter is
     * non-null.
     */
    override fun invoke(state: QueueDialogState) {
        queueDialogState.value = state
    }
}
