/*
 * Starts a cloud game launch by joining the server queue and probing the network at the same time,
 * then routes on the queue result. While the join is pending it resets the launch UI state and
 * shows a pending dialog. A ready ticket with a usable probe goes on to launchGame. A ready ticket
 * with a poor probe is released and the poor-network dialog is shown. Queueing and expired tickets
 * open the queue dialog, and failures end in an auth, balance or error state. Every path except
 * the launchGame hand-off releases launchInProgress itself.
 */
package com.limelight.ui.library

import android.app.Activity
import android.content.Context

import com.android.xcompute.synos.core.platform.network.StartupNetworkProbeResult
import com.limelight.LimeLog
import com.limelight.R
import com.limelight.backend.CloudGameV1Client
import com.limelight.notifications.QueueServiceController
import com.limelight.ui.hud.SynosLoadingStatus
import com.limelight.utils.UiTrace

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

/**
 * Suspends until the join completes. When the ticket is ready it also waits for the probe; on
 * every other path the probe is cancelled. All UI effects go through the passed MutableState
 * holders and callbacks, so the caller owns that state.
 */
internal suspend fun CoroutineScope.joinQueueOrLaunch(
    activity: Activity?,
    game: GameLibraryItem,
    onAuthExpired: () -> Unit,
    context: Context,
    client: CloudGameV1Client,
    nodeCode: String,
    bitrateMbps: Int,
    showLaunchPendingDialog: androidx.compose.runtime.MutableState<Boolean>,
    launchPendingMessage: androidx.compose.runtime.MutableState<String>,
    suppressQueueExpiredNoticeForTicketId: androidx.compose.runtime.MutableState<String?>,
    showSynosLaunchLoading: androidx.compose.runtime.MutableState<Boolean>,
    synosLaunchReady: androidx.compose.runtime.MutableState<Boolean>,
    synosLaunchStatus: androidx.compose.runtime.MutableState<SynosLoadingStatus>,
    launchMessage: androidx.compose.runtime.MutableState<String>,
    launchInProgress: androidx.compose.runtime.MutableState<Boolean>,
    showInsufficientBalanceDialog: androidx.compose.runtime.MutableState<Boolean>,
    poorNetworkDialogState: androidx.compose.runtime.MutableState<StartupNetworkProbeResult?>,
    onQueueDialogStateChange: (QueueDialogState?) -> Unit,
    localQueueDialogState: androidx.compose.runtime.MutableState<QueueDialogState?>,
    requestLaunchAuthorization: (() -> Unit) -> Boolean,
    coroutineScope: CoroutineScope,
    activeQueueDialogState: QueueDialogState?,
    state: androidx.compose.runtime.MutableState<GameLibraryState>,
    recentGames: androidx.compose.runtime.MutableState<List<GameLibraryItem>>,
    launchPreviousOrientation: androidx.compose.runtime.MutableState<Int?>,
    deferLaunchOrientationRestore: androidx.compose.runtime.MutableState<Boolean>,
    clearLaunchLoadingOnResume: androidx.compose.runtime.MutableState<Boolean>
) {
    // Join the queue and probe the network concurrently.
    val queueDeferred = async(Dispatchers.IO) {
        // runCatching keeps a join failure inside the Result instead of letting the failed async
        // child cancel the enclosing scope. getOrThrow below rethrows it into the catch block.
        runCatching { client.joinQueue(game.id, "", nodeCode) }
    }
    // Runs on the scope's own dispatcher. Its result is only consumed when the ticket is ready, so
    // it overlaps with the join instead of adding to the wait.
    val probeDeferred = async { probeNetwork(context, nodeCode) }
    // These UI resets happen before awaiting the join, so the pending dialog and the Preparing
    // status stay visible for the whole network round trip.
    setShowLaunchPendingDialog(showLaunchPendingDialog, true)
    setLaunchPendingMessage(
        launchPendingMessage,
        activity?.getString(R.string.cloud_game_launch_pending_message, game.name)
            ?: activity?.getString(R.string.cloud_game_launch_pending_default).orEmpty()
    )
    setSuppressQueueExpiredNoticeForTicketId(suppressQueueExpiredNoticeForTicketId, null)
    setShowSynosLaunchLoading(showSynosLaunchLoading, false)
    setSynosLaunchReady(synosLaunchReady, false)
    setSynosLaunchStatus(synosLaunchStatus, SynosLoadingStatus.Preparing)
    setLaunchMessage(
        launchMessage,
        activity?.getString(R.string.cloud_game_queue_checking).orEmpty()
    )
    // Only a successful join yields a status here. Every failure path below returns after
    // releasing the launch lock, so another launch can start.
    val queueStatus = try {
        queueDeferred.await().getOrThrow()
    } catch (error: Exception) {
        // Coroutine cancellation must propagate, not be reported as a queue error. This check
        // comes before any UI change for that reason.
        if (error is CancellationException) throw error
        probeDeferred.cancel()
        // Checked in order: auth expiry hands control to onAuthExpired, insufficient balance opens
        // its dialog, and anything else falls through to the generic error below.
        if (isAuthExpiredError(error)) {
            releaseLaunchLock(launchInProgress)
            setShowLaunchPendingDialog(showLaunchPendingDialog, false)
            onAuthExpired()
            return
        }
        if (CloudGameV1Client.isInsufficientBalanceFailure(error)) {
            releaseLaunchLock(launchInProgress)
            setShowLaunchPendingDialog(showLaunchPendingDialog, false)
            setShowSynosLaunchLoading(showSynosLaunchLoading, false)
            setSynosLaunchStatus(synosLaunchStatus, SynosLoadingStatus.Error)
            setShowInsufficientBalanceDialog(showInsufficientBalanceDialog, true)
            return
        }
        // Shows the exception message when there is one, otherwise the localized queue error
        // string.
        UiTrace.component(
            "GameLibraryRoute.joinQueueOrLaunch",
            "error",
            "app/src/main/java/com/limelight/ui/library/GameLibraryScreen.kt",
            error.message ?: "joinQueue failed"
        )
        releaseLaunchLock(launchInProgress)
        setShowLaunchPendingDialog(showLaunchPendingDialog, false)
        setShowSynosLaunchLoading(showSynosLaunchLoading, false)
        setSynosLaunchStatus(synosLaunchStatus, SynosLoadingStatus.Error)
        setLaunchMessage(
            launchMessage,
            error.message ?: activity?.getString(R.string.cloud_game_queue_error).orEmpty()
        )
        return
    }

    // Status checks run in the order ready, queueing, expired, and each branch returns. Any status
    // matching none of them falls to the generic error at the end.
    if (queueStatus.isReady) {
        UiTrace.component(
            "GameLibraryRoute.joinQueueOrLaunch",
            "ready",
            "app/src/main/java/com/limelight/ui/library/GameLibraryScreen.kt",
            "ticket=${queueStatus.ticketId}, node=${queueStatus.nodeCode}"
        )
        // The join has already succeeded here, so this only waits for the probe still in flight.
        val probeResult = probeDeferred.await()
        if (probeResult.isUsable()) {
            // Records the ticket in suppressQueueExpiredNoticeForTicketId, clears the queue dialog
            // and stops the queue service before handing off.
            setSuppressQueueExpiredNoticeForTicketId(suppressQueueExpiredNoticeForTicketId, queueStatus.ticketId)
            setQueueDialogState(onQueueDialogStateChange, localQueueDialogState, null)
            QueueServiceController.stopService(context)
            // launchGame takes over the launch lock and the loading UI. Authorization is skipped
            // because the queued ticket is already ready. The server's node code is used when it
            // is non-empty; for example, an empty nodeCode in the status falls back to the node
            // that was requested.
            launchGame(
                requestLaunchAuthorization = requestLaunchAuthorization,
                context = context,
                activity = activity,
                scope = coroutineScope,
                launchInProgress = launchInProgress,
                showLaunchPendingDialog = showLaunchPendingDialog,
                launchPendingMessage = launchPendingMessage,
                showSynosLaunchLoading = showSynosLaunchLoading,
                synosLaunchStatus = synosLaunchStatus,
                synosLaunchReady = synosLaunchReady,
                launchMessage = launchMessage,
                poorNetworkDialogState = poorNetworkDialogState,
                activeQueueDialogState = activeQueueDialogState,
                state = state,
                recentGames = recentGames,
                suppressQueueExpiredNoticeForTicketId = suppressQueueExpiredNoticeForTicketId,
                launchPreviousOrientation = launchPreviousOrientation,
                deferLaunchOrientationRestore = deferLaunchOrientationRestore,
                clearLaunchLoadingOnResume = clearLaunchLoadingOnResume,
                game = game,
                nodeCode = queueStatus.nodeCode.ifEmpty { nodeCode },
                bitrateMbps = bitrateMbps,
                usePreparedCloudContext = true,
                skipLaunchAuthorization = true
            )
        } else {
            // Reached when the probe is not usable. The ready ticket is given back rather than
            // kept while the poor-network dialog is shown.
            UiTrace.dialog(
                "PoorNetworkDialog",
                "show",
                "app/src/main/java/com/limelight/ui/library/GameLibraryScreen.kt",
                "rtt=${probeResult.averageRttMs}, loss=${probeResult.packetLossPercent}"
            )
            // A failed release is only logged, so the lock is still released and the dialog below
            // still appears.
            try {
                withContext(Dispatchers.IO) {
                    releaseQueueAfterPoorNetwork(client, game)
                }
            } catch (error: Exception) {
                LimeLog.warning("[GameLibraryRoute] failed to release ready queue after poor network: ${error.message}")
            }
            releaseLaunchLock(launchInProgress)
            setShowLaunchPendingDialog(showLaunchPendingDialog, false)
            setShowSynosLaunchLoading(showSynosLaunchLoading, false)
            // Passes the whole probe result, including the averageRttMs and packetLossPercent
            // traced above, to the dialog.
            setPoorNetworkDialogState(poorNetworkDialogState, probeResult)
        }
        return
    }

    // The user waits in the queue dialog instead of launching. The lock is released now because
    // this call ends here, and the launch is not started from this path.
    if (queueStatus.isQueueing) {
        probeDeferred.cancel()
        releaseLaunchLock(launchInProgress)
        UiTrace.dialog(
            "QueueDialog",
            "show",
            "app/src/main/java/com/limelight/ui/library/GameLibraryScreen.kt",
            "status=${queueStatus.status}, ticket=${queueStatus.ticketId}, position=${queueStatus.position}"
        )
        setShowLaunchPendingDialog(showLaunchPendingDialog, false)
        setShowSynosLaunchLoading(showSynosLaunchLoading, false)
        setLaunchMessage(
            launchMessage,
            activity?.getString(R.string.cloud_game_queue_joined).orEmpty()
        )
        // Dialog fields come straight from the status. The node code uses the same empty-string
        // fallback as the ready path, and the recharge card depends only on queueType.
        setQueueDialogState(
            onQueueDialogStateChange = onQueueDialogStateChange,
            localQueueDialogState = localQueueDialogState,
            value = QueueDialogState(
                game = game,
                status = queueStatus.status,
                ticketId = queueStatus.ticketId,
                position = queueStatus.position,
                estimatedWaitSeconds = queueStatus.estimatedWaitSeconds,
                nodeCode = queueStatus.nodeCode.ifEmpty { nodeCode },
                showQueueRechargeCard = shouldShowQueueRechargeCard(queueStatus.queueType),
                queueType = queueStatus.queueType,
                normalQueueCount = queueStatus.normalQueueCount
            )
        )
        return
    }

    // Builds the same dialog state as the queueing branch but leaves launchMessage unchanged. It
    // also stops the queue service, since the ticket is no longer waiting.
    if (queueStatus.isExpired) {
        probeDeferred.cancel()
        releaseLaunchLock(launchInProgress)
        UiTrace.dialog(
            "QueueDialog",
            "show",
            "app/src/main/java/com/limelight/ui/library/GameLibraryScreen.kt",
            "status=${queueStatus.status}, ticket=${queueStatus.ticketId}"
        )
        setShowLaunchPendingDialog(showLaunchPendingDialog, false)
        setShowSynosLaunchLoading(showSynosLaunchLoading, false)
        setQueueDialogState(
            onQueueDialogStateChange = onQueueDialogStateChange,
            localQueueDialogState = localQueueDialogState,
            value = QueueDialogState(
                game = game,
                status = queueStatus.status,
                ticketId = queueStatus.ticketId,
                position = queueStatus.position,
                estimatedWaitSeconds = queueStatus.estimatedWaitSeconds,
                nodeCode = queueStatus.nodeCode.ifEmpty { nodeCode },
                showQueueRechargeCard = shouldShowQueueRechargeCard(queueStatus.queueType),
                queueType = queueStatus.queueType,
                normalQueueCount = queueStatus.normalQueueCount
            )
        )
        QueueServiceController.stopService(context)
        return
    }

    // Catch-all for any status that is not ready, queueing or expired. It is treated like a join
    // error, but always with the generic localized message.
    probeDeferred.cancel()
    releaseLaunchLock(launchInProgress)
    setShowLaunchPendingDialog(showLaunchPendingDialog, false)
    setShowSynosLaunchLoading(showSynosLaunchLoading, false)
    setLaunchMessage(
        launchMessage,
        activity?.getString(R.string.cloud_game_queue_error).orEmpty()
    )
}
