/*
 * Collapses the queue dialog: after tracing the click, it replaces the shared dialog state with a
 * copy of the captured state whose expanded flag is false.
 */
package com.limelight.ui.compose

import androidx.compose.runtime.MutableState
import com.limelight.ui.library.QueueDialogState
import com.limelight.utils.UiTrace

internal class QueueHostCollapseClick(
    private val queueState: QueueDialogState,
    private val queueDialogStateDelegate: MutableState<QueueDialogState?>,
) : () -> Unit {
    override fun invoke() {
        UiTrace.click(
            "QueueDialog:HostCollapse",
            "app/src/main/java/com/limelight/ui/compose/ComposeHostActivity.kt",
            "ticket=${queueState.ticketId}",
        )
        queueDialogStateDelegate.value = queueState.copy(expanded = false)
    }
}
