/*
 * Builds the queue dialog as a composable lambda: a header drawn from the whole state, then a
 * 20dp-padded body chosen from the state's flags. Each body variant receives only the state fields
 * and callbacks it needs, so the same five callbacks are routed to different buttons depending on
 * the phase.
 */
package com.limelight.ui.library

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.limelight.R

internal fun QueueDialogContent(
    state: QueueDialogState,
    onCancel: () -> Unit,
    onCollapse: () -> Unit,
    onOpenCheckout: () -> Unit,
    onStart: () -> Unit,
    onRestart: () -> Unit,
): @Composable () -> Unit = {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The header sits outside the padded body and receives the full state, so it is drawn in
        // every branch.
        QueueDialogHeader(state = state)
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The branches are checked in order, so the first true flag wins. For example, if
            // isQueueing and isReady are both true, the waiting content is shown.
            when {
                // A position of 0 or below is shown as 1. For example, -3 becomes 1, and 5 stays
                // 5.
                state.isQueueing -> QueueWaitingContent(
                    position = state.position.coerceAtLeast(1),
                    queueType = state.queueType,
                    normalQueueCount = state.normalQueueCount,
                    subscriptionTierCode = state.subscriptionTierCode,
                    subscriptionExpiryTime = state.subscriptionExpiryTime,
                    showQueueRechargeCard = state.showQueueRechargeCard,
                    errorMessage = state.errorMessage,
                    onCancel = onCancel,
                    onCollapse = onCollapse,
                    onOpenCheckout = onOpenCheckout,
                )

                state.isReady -> QueueReadyContent(
                    countdownText = state.countdownText,
                    errorMessage = state.errorMessage,
                    onStart = onStart,
                    onCancel = onCancel,
                )

                // Here errorMessage is passed through as is, even when empty. Only the fallback
                // branch below substitutes a generic error string.
                state.isExpired -> QueueExpiredContent(
                    errorMessage = state.errorMessage,
                    onRestart = onRestart,
                    onCancel = onCancel,
                )

                // Any other state is shown as expired, with a generic error if none is set.
                else -> QueueExpiredContent(
                    errorMessage = state.errorMessage.ifEmpty { stringResource(R.string.cloud_game_queue_error) },
                    onRestart = onRestart,
                    onCancel = onCancel,
                )
            }
        }
    }
}
