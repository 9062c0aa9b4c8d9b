/*
 * Rejoins the queue for the same game from the queue dialog. After tracing the click with the old
 * ticket id, it forwards every captured state holder to joinQueueFromHost, along with the captured
 * game and node code. Unlike the enter-now handler, it does not clear the dialog, stop the service
 * or set the suppressed ticket id itself. It passes those state holders on, so any such changes
 * are left to joinQueueFromHost.
 */
package com.limelight.ui.compose

import android.content.Context
import androidx.compose.runtime.MutableState
import com.android.xcompute.synos.core.platform.network.StartupNetworkProbeResult
import com.limelight.backend.CentralControlClient
import com.limelight.backend.CloudGameV1Client
import com.limelight.ui.library.QueueDialogState
import com.limelight.utils.UiTrace
import kotlinx.coroutines.CoroutineScope

/**
 * Every parameter except queueState is kept only to be handed to joinQueueFromHost. From
 * queueState, only the ticket id, game and node code are read, and only at click time.
 */
internal class QueueHostRestartClick(
    private val queueState: QueueDialogState,
    private val context: Context,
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
    private val suppressQueueExpiredNoticeForTicketIdDelegate: MutableState<String?>,
    private val queueDialogStateDelegate: MutableState<QueueDialogState?>,
) : () -> Unit {
    override fun invoke() {
        UiTrace.click(
            "QueueDialog:HostRestart",
            "app/src/main/java/com/limelight/ui/compose/ComposeHostActivity.kt",
            "ticket=${queueState.ticketId}",
        )
        // The old ticket id goes only into the trace. The new join reuses the previous game and
        // its node code, which may be null, as the node override.
        joinQueueFromHost(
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
            suppressQueueExpiredNoticeForTicketIdDelegate = suppressQueueExpiredNoticeForTicketIdDelegate,
            queueDialogStateDelegate = queueDialogStateDelegate,
            game = queueState.game,
            nodeCodeOverride = queueState.nodeCode,
        )
    }
}
