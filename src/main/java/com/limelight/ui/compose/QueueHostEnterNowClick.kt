/*
 * Starts the queued game right away from the queue dialog. On click it traces the ticket and node,
 * hides the dialog and stops the queue service. It then stores the ticket id in the suppression
 * state and calls launchQueuedGame with the queue's game and node code and fromQueue set to true.
 * Every constructor parameter except queueState, the dialog state and the suppression state is
 * passed through unchanged to launchQueuedGame. This class sets the dialog and suppression states
 * itself.
 */
package com.limelight.ui.compose

import android.content.Context
import androidx.compose.runtime.MutableState
import com.android.xcompute.synos.core.platform.network.StartupNetworkProbeResult
import com.limelight.backend.CentralControlClient
import com.limelight.backend.CloudGameV1Client
import com.limelight.notifications.QueueServiceController
import com.limelight.ui.library.QueueDialogState
import com.limelight.utils.UiTrace
import kotlinx.coroutines.CoroutineScope

internal class QueueHostEnterNowClick(
    private val queueState: QueueDialogState,
    private val context: Context,
    private val queueDialogStateDelegate: MutableState<QueueDialogState?>,
    private val suppressQueueExpiredNoticeForTicketIdDelegate: MutableState<String?>,
    private val coroutineScope: CoroutineScope,
    private val youthPolicy: CentralControlClient.YouthModePolicy,
    private val isAuthenticatedDelegate: MutableState<Boolean>,
    private val mainlandIdentityCheckCompleteDelegate: MutableState<Boolean>,
    private val pendingIdentityLaunchDelegate: MutableState<(() -> Unit)?>,
    private val authenticatedUserIdDelegate: MutableState<Long>,
    private val showYouthModeNoticeDelegate: MutableState<Boolean>,
    private val mainlandIdentityRequiredDelegate: MutableState<Boolean>,
    private val mainlandIdentityVerifiedDelegate: MutableState<Boolean>,
    private val mainlandIdentityIsMinorDelegate: MutableState<Boolean>,
    private val queueClient: CloudGameV1Client,
    private val mainlandIdentitySubmitErrorDelegate: MutableState<String?>,
    private val showMainlandIdentityDialogDelegate: MutableState<Boolean>,
    private val launchInProgressDelegate: MutableState<Boolean>,
    private val poorNetworkDialogStateDelegate: MutableState<StartupNetworkProbeResult?>,
) : () -> Unit {
    override fun invoke() {
        val ticketId = queueState.ticketId
        val nodeCode = queueState.nodeCode
        // A null node code is written to the trace as "-".
        UiTrace.click(
            "QueueDialog:HostEnterNow",
            "app/src/main/java/com/limelight/ui/compose/ComposeHostActivity.kt",
            "ticket=$ticketId, node=${nodeCode ?: "-"}",
        )
        // Clearing the dialog state here hides the dialog before the launch begins, so it is gone
        // even while launchQueuedGame is still running its checks.
        queueDialogStateDelegate.value = null
        QueueServiceController.stopService(context)
        // The ticket id is stored before launching. The cancel handler later resets this value to
        // null.
        suppressQueueExpiredNoticeForTicketIdDelegate.value = queueState.ticketId
        // The node code comes from the queue state and may be null. The game and node are read
        // from the state captured when this handler was built, not from the current dialog state.
        launchQueuedGame(
            context = context,
            coroutineScope = coroutineScope,
            youthPolicy = youthPolicy,
            isAuthenticatedDelegate = isAuthenticatedDelegate,
            mainlandIdentityCheckCompleteDelegate = mainlandIdentityCheckCompleteDelegate,
            pendingIdentityLaunchDelegate = pendingIdentityLaunchDelegate,
            authenticatedUserIdDelegate = authenticatedUserIdDelegate,
            showYouthModeNoticeDelegate = showYouthModeNoticeDelegate,
            mainlandIdentityRequiredDelegate = mainlandIdentityRequiredDelegate,
            mainlandIdentityVerifiedDelegate = mainlandIdentityVerifiedDelegate,
            mainlandIdentityIsMinorDelegate = mainlandIdentityIsMinorDelegate,
            queueClient = queueClient,
            mainlandIdentitySubmitErrorDelegate = mainlandIdentitySubmitErrorDelegate,
            showMainlandIdentityDialogDelegate = showMainlandIdentityDialogDelegate,
            launchInProgressDelegate = launchInProgressDelegate,
            poorNetworkDialogStateDelegate = poorNetworkDialogStateDelegate,
            game = queueState.game,
            nodeCodeOverride = queueState.nodeCode,
            fromQueue = true,
        )
    }
}
