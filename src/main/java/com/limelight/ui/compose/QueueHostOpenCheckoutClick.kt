/*
 * Opens the member center from the queue dialog. It traces the click, collapses the dialog by
 * writing a copy of the captured state with expanded set to false, then navigates to
 * "memberCenter".
 */
package com.limelight.ui.compose

import android.content.Context
import androidx.compose.runtime.MutableState
import com.limelight.ui.library.QueueDialogState
import com.limelight.utils.UiTrace

internal class QueueHostOpenCheckoutClick(
    private val queueState: QueueDialogState,
    private val queueDialogStateDelegate: MutableState<QueueDialogState?>,
    private val context: Context,
    private val activePageDelegate: MutableState<String>,
    private val pageBackStackDelegate: MutableState<List<String>>,
) : () -> Unit {
    override fun invoke() {
        UiTrace.click(
            "QueueDialog:HostOpenCheckout",
            "app/src/main/java/com/limelight/ui/compose/ComposeHostActivity.kt",
            "ticket=${queueState.ticketId}",
        )
        // The dialog is collapsed rather than set to null, so the queue state is still held after
        // the page changes.
        queueDialogStateDelegate.value = queueState.copy(expanded = false)
        navigateTo(context, activePageDelegate, pageBackStackDelegate, "memberCenter")
    }
}
