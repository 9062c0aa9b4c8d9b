package com.limelight.ui.compose

import androidx.compose.runtime.MutableState

import com.limelight.ui.library.QueueDialogState

internal class QueueDialogStateSetter(
    private val queueDialogState: MutableState<QueueDialogState?>,
) : (QueueDialogState?) -> Unit {
    /**
     * Replaces the shown queue dialog; the library passes null to close it.
     */
    override fun invoke(state: QueueDialogState?) {
        queueDialogState.value = state
    }
}
