/*
 * The queue dialog's parts: a header whose title follows the queue state, then one body per phase
 * (waiting, ready or expired). Each body ends in QueueFooter, so every phase shows its error line
 * and a cancel button beside one primary action. That action is collapse while waiting, start now
 * when ready, and restart once expired.
 */
package com.limelight.ui.library

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.limelight.R

@Composable
internal fun QueueDialogHeader(state: QueueDialogState) {
    // Ready is checked before queueing, so a state with both flags gets the ready title. A state
    // with neither flag gets the expired title.
    val title = when {
        state.isReady -> stringResource(R.string.cloud_game_queue_ready_title)
        state.isQueueing -> stringResource(R.string.cloud_game_queue_title)
        else -> stringResource(R.string.cloud_game_queue_expired_title)
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xFF101014))
            .padding(horizontal = 20.dp, vertical = 16.dp),
    ) {
        Text(text = title, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        // The game's name appears as a dimmer subtitle under the title.
        Text(text = state.game.name, color = Color.White.copy(alpha = 0.7f), fontSize = 13.sp)
    }
}

@Composable
internal fun QueueWaitingContent(
    position: Int,
    queueType: String,
    normalQueueCount: Int,
    subscriptionTierCode: String,
    subscriptionExpiryTime: String,
    showQueueRechargeCard: Boolean,
    errorMessage: String,
    onCancel: () -> Unit,
    onCollapse: () -> Unit,
    onOpenCheckout: () -> Unit,
) {
    // The queue position is the format argument of the position string.
    Text(text = stringResource(R.string.cloud_game_queue_position, position), fontSize = 16.sp, fontWeight = FontWeight.Bold)
    Spacer(Modifier.height(6.dp))
    Text(text = stringResource(R.string.cloud_game_queue_waiting_notice), fontSize = 13.sp, color = Color(0xFF5C6670))
    // The membership button appears only when the caller sets showQueueRechargeCard, and it calls
    // onOpenCheckout.
    if (showQueueRechargeCard) {
        Spacer(Modifier.height(12.dp))
        Button(
            onClick = onOpenCheckout,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(4.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF6126C0)),
        ) {
            Text(text = stringResource(R.string.cloud_game_queue_skip_with_membership))
        }
    }
    // While waiting, the primary button carries the collapse label and is wired to onCollapse.
    QueueFooter(errorMessage, stringResource(R.string.cloud_game_queue_collapse), onCollapse, onCancel)
}

@Composable
internal fun QueueReadyContent(
    countdownText: String,
    errorMessage: String,
    onStart: () -> Unit,
    onCancel: () -> Unit,
) {
    // countdownText arrives already formatted and is shown as is, at 28sp in the heaviest weight.
    Text(text = countdownText, fontSize = 28.sp, fontWeight = FontWeight.Black)
    QueueFooter(errorMessage, stringResource(R.string.cloud_game_queue_start_now), onStart, onCancel)
}

@Composable
internal fun QueueExpiredContent(
    errorMessage: String,
    onRestart: () -> Unit,
    onCancel: () -> Unit,
) {
    // An expired queue shows no body text, only the error line and the restart and cancel buttons.
    QueueFooter(errorMessage, stringResource(R.string.cloud_game_queue_restart), onRestart, onCancel)
}

// Every queue state ends the same way: its error line, then cancel beside the state's own action.
@Composable
private fun QueueFooter(errorMessage: String, primaryText: String, onPrimary: () -> Unit, onCancel: () -> Unit) {
    // The error line and its 8dp gap appear only for a non-empty message.
    if (errorMessage.isNotEmpty()) {
        Spacer(Modifier.height(8.dp))
        Text(text = errorMessage, fontSize = 12.sp, color = Color(0xFFB23B3B))
    }
    Spacer(Modifier.height(16.dp))
    // Both buttons take weight 1, so they split the width left after the 12dp gap equally. Cancel
    // is the outlined button on the left.
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        OutlinedButton(onClick = onCancel, modifier = Modifier.weight(1f), shape = RoundedCornerShape(4.dp)) {
            Text(text = stringResource(R.string.cloud_game_queue_cancel), color = Color(0xFF101014))
        }
        Button(
            onClick = onPrimary,
            modifier = Modifier.weight(1f),
            shape = RoundedCornerShape(4.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF101014)),
        ) {
            Text(text = primaryText)
        }
    }
}
