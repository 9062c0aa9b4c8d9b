/*
 * Holds helpers for the launch flow. Most of them write a single `MutableState`, so callers change
 * launch UI state through named calls. The rest decide queue UI details: whether an error means
 * auth has expired, whether to show the recharge card, and how a countdown is formatted.
 */
package com.limelight.ui.library

import androidx.compose.runtime.MutableState
import com.android.xcompute.synos.core.platform.network.StartupNetworkProbeResult
import com.limelight.backend.CentralControlClient
import com.limelight.backend.CloudGameV1Client
import com.limelight.ui.hud.SynosLoadingStatus
import java.util.Locale

internal fun setShowLaunchPendingDialog(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setLaunchPendingMessage(state: MutableState<String>, value: String) { state.value = value }
internal fun setSuppressQueueExpiredNoticeForTicketId(state: MutableState<String?>, value: String?) { state.value = value }
internal fun setShowSynosLaunchLoading(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setSynosLaunchReady(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setSynosLaunchStatus(state: MutableState<SynosLoadingStatus>, value: SynosLoadingStatus) { state.value = value }
internal fun setLaunchMessage(state: MutableState<String>, value: String) { state.value = value }
internal fun setShowInsufficientBalanceDialog(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setPoorNetworkDialogState(state: MutableState<StartupNetworkProbeResult?>, value: StartupNetworkProbeResult?) {
    state.value = value
}

/**
 * Clearing this flag lets another launch begin, and `launchGame` calls it on every path that ends
 * an attempt.
 */
internal fun releaseLaunchLock(launchInProgress: MutableState<Boolean>) {
    launchInProgress.value = false
}

// The host owns the queue dialog; the local copy keeps the route's own overlays in step.
internal fun setQueueDialogState(
    onQueueDialogStateChange: (QueueDialogState?) -> Unit,
    localQueueDialogState: MutableState<QueueDialogState?>,
    value: QueueDialogState?,
) {
    // The local copy is written before the host is told.
    localQueueDialogState.value = value
    onQueueDialogStateChange(value)
}

/**
 * Only HTTP 401 from these two backend exception types counts as expired auth; every other error
 * gives false.
 */
internal fun isAuthExpiredError(error: Throwable): Boolean = when (error) {
    is CloudGameV1Client.V1Exception -> error.httpCode == 401
    is CentralControlClient.BusinessException -> error.httpCode == 401
    else -> false
}

// Members skip the normal queue, so only the normal queue offers the upgrade card.
internal fun shouldShowQueueRechargeCard(queueType: String): Boolean =
    queueType.isEmpty() || queueType.equals("normal", ignoreCase = true)

/**
 * Negative input clamps to zero and minutes never roll into hours: 125 gives "02:05", -5 gives
 * "00:00", 3700 gives "61:40". `Locale.US` keeps the digits ASCII.
 */
internal fun formatQueueCountdown(seconds: Int): String {
    val total = seconds.coerceAtLeast(0)
    return String.format(Locale.US, "%02d:%02d", total / 60, total % 60)
}
