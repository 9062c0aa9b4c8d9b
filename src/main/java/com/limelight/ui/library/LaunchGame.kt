/*
 * Launches a cloud game by starting the `Game` activity with the game id, name, bitrate and, if
 * one is chosen, a node code. The first call only asks `requestLaunchAuthorization`. The callback
 * it hands over re-enters on `scope` with `skipLaunchAuthorization` set, and only that second pass
 * does the launch. That pass resets the launch dialogs, shows the loading overlay, forces
 * landscape and moves the game to the front of the recent list. On failure it rolls the overlay
 * and orientation back, and the launch lock is released on every path.
 */
package com.limelight.ui.library

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import androidx.compose.runtime.MutableState
import com.android.xcompute.synos.core.platform.network.StartupNetworkProbeResult
import com.limelight.Game
import com.limelight.LimeLog
import com.limelight.ui.hud.SynosLoadingStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Hands the game to the streaming activity. The loading overlay stays up until the library
 * resumes, and the orientation it had is restored then.
 */
internal fun launchGame(
    requestLaunchAuthorization: (() -> Unit) -> Boolean,
    context: Context,
    activity: Activity?,
    scope: CoroutineScope,
    launchInProgress: MutableState<Boolean>,
    showLaunchPendingDialog: MutableState<Boolean>,
    launchPendingMessage: MutableState<String>,
    showSynosLaunchLoading: MutableState<Boolean>,
    synosLaunchStatus: MutableState<SynosLoadingStatus>,
    synosLaunchReady: MutableState<Boolean>,
    launchMessage: MutableState<String>,
    poorNetworkDialogState: MutableState<StartupNetworkProbeResult?>,
    activeQueueDialogState: QueueDialogState?,
    state: MutableState<GameLibraryState>,
    recentGames: MutableState<List<GameLibraryItem>>,
    suppressQueueExpiredNoticeForTicketId: MutableState<String?>,
    launchPreviousOrientation: MutableState<Int?>,
    deferLaunchOrientationRestore: MutableState<Boolean>,
    clearLaunchLoadingOnResume: MutableState<Boolean>,
    game: GameLibraryItem,
    nodeCode: String,
    bitrateMbps: Int,
    usePreparedCloudContext: Boolean,
    skipLaunchAuthorization: Boolean,
) {
    // Skipping this block is what keeps the re-entered call from asking for authorization a second
    // time.
    if (!skipLaunchAuthorization) {
        val authorized = requestLaunchAuthorization {
            scope.launch {
                launchGame(
                    requestLaunchAuthorization, context, activity, scope, launchInProgress,
                    showLaunchPendingDialog, launchPendingMessage, showSynosLaunchLoading,
                    synosLaunchStatus, synosLaunchReady, launchMessage, poorNetworkDialogState,
                    activeQueueDialogState, state, recentGames, suppressQueueExpiredNoticeForTicketId,
                    launchPreviousOrientation, deferLaunchOrientationRestore, clearLaunchLoadingOnResume,
                    game, nodeCode, bitrateMbps, usePreparedCloudContext, skipLaunchAuthorization = true,
                )
            }
        }
        // A deferred authorization (identity check, youth notice) runs the launch later itself.
        if (!authorized) releaseLaunchLock(launchInProgress)
        // This pass returns whether or not authorization was granted, because the launch itself
        // runs only inside the queued re-entry.
        return
    }
    // Clears any pending or poor-network dialog and marks the stream not ready before the overlay
    // appears in the `Starting` state.
    setShowLaunchPendingDialog(showLaunchPendingDialog, false)
    setPoorNetworkDialogState(poorNetworkDialogState, null)
    setSynosLaunchReady(synosLaunchReady, false)
    setSynosLaunchStatus(synosLaunchStatus, SynosLoadingStatus.Starting)
    setShowSynosLaunchLoading(showSynosLaunchLoading, true)
    // Only the first attempt saves the orientation, so a retry made while landscape is already
    // forced keeps the user's original value.
    if (launchPreviousOrientation.value == null) {
        launchPreviousOrientation.value = activity?.requestedOrientation
    }
    deferLaunchOrientationRestore.value = false
    activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    // Puts the game first, drops its older entry and keeps at most `RECENT_GAMES_LIMIT`; launching
    // B on [A, B, C] gives [B, A, C].
    recentGames.value = (listOf(game) + recentGames.value.filter { it.id != game.id }).take(RECENT_GAMES_LIMIT)
    val intent = Intent(context, Game::class.java)
        .putExtra("CloudGameId", game.id)
        .putExtra("CloudGameName", game.name)
        .putExtra("CloudGameBitrateMbps", bitrateMbps)
    // Automatic node choice leaves the extra out, as the queue notification does.
    if (nodeCode.isNotBlank()) intent.putExtra("CloudGameNodeCode", nodeCode)
    // Starting an activity from a non-Activity context needs `FLAG_ACTIVITY_NEW_TASK`.
    if (activity == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    try {
        context.startActivity(intent)
        // On success the overlay stays up, and this flag asks the resume handling to hide it
        // later.
        clearLaunchLoadingOnResume.value = true
        setLaunchMessage(launchMessage, "")
    } catch (exception: Exception) {
        // Undoes the launch UI: hides the overlay, sets `Error`, restores the saved orientation
        // and clears it so the next launch saves it again.
        LimeLog.warning("[GameLibraryRoute] launchGame failed: ${exception.message}")
        setShowSynosLaunchLoading(showSynosLaunchLoading, false)
        setSynosLaunchStatus(synosLaunchStatus, SynosLoadingStatus.Error)
        launchPreviousOrientation.value?.let { activity?.requestedOrientation = it }
        launchPreviousOrientation.value = null
        setLaunchMessage(launchMessage, exception.message.orEmpty())
    } finally {
        // Runs on success and on failure alike, so a later tap can start a new launch.
        releaseLaunchLock(launchInProgress)
    }
}

/**
 * Caps the recent-games list built in `launchGame`.
 */
private const val RECENT_GAMES_LIMIT = 10
