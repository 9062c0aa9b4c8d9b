/*
 * Hosts the signed-in app in a single composable. A string page key in activePage picks the route,
 * and navigateTo and navigateBack push keys onto pageBackStack and pop them off. Remembered
 * MutableState values are handed to the effects and to the action objects given to each route, so
 * a change made by one of them is seen by all the others. Effects keyed on the sign-in state load
 * the identity profile, the subscription status and the gift status, restore a queue opened from a
 * notification, and poll the queue status with a five-second pause between polls. Every game
 * launch passes through authorizeGameLaunch, which checks sign-in, profile, the youth notice,
 * identity and restricted hours before launchQueuedGame probes the network and starts the Game
 * activity.
 */
package com.limelight.ui.compose

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.android.xcompute.synos.core.designsystem.components.dialog.CommonDialog
import com.android.xcompute.synos.core.platform.network.StartupNetworkProbe
import com.android.xcompute.synos.core.platform.network.StartupNetworkProbeResult
import com.limelight.Game
import com.limelight.LimeLog
import com.limelight.R
import com.limelight.backend.CentralControlClient
import com.limelight.backend.CloudGameV1Client
import com.limelight.compliance.CompliancePreferences
import com.limelight.notifications.FcmTokenRegistrar
import com.limelight.notifications.QueueServiceController
import com.limelight.ui.compliance.MainlandIdentityDialog
import com.limelight.ui.library.GameLibraryItem
import com.limelight.ui.library.GameLibraryRoute
import com.limelight.ui.library.InsufficientBalanceDialogContent
import com.limelight.ui.library.QueueDialogContent
import com.limelight.ui.library.QueueDialogState
import com.limelight.ui.library.isAuthExpiredError
import com.limelight.ui.pay.OrderRecordsRoute
import com.limelight.ui.pay.TopUpCenterRoute
import com.limelight.ui.profile.AboutRoute
import com.limelight.ui.profile.LanguageRoute
import com.limelight.ui.profile.ProfileRoute
import com.limelight.ui.profile.SettingsRoute
import com.limelight.ui.saves.SaveListRoute
import com.limelight.ui.subscription.MemberCenterRoute
import com.limelight.ui.subscription.StartupSubscriptionDialog
import com.limelight.ui.subscription.shouldShowStartupSubscriptionPrompt
import java.util.Calendar
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The signed-in app: one page at a time over a back stack, with the queue, identity, youth-mode
 * and purchase prompts laid over it. [notificationExtras] are the extras of the intent a queue
 * notification opened the app with.
 */
@Composable
internal fun ComposeHostScreen(
    startPage: String,
    finishOnTopUpExit: Boolean,
    youthPolicy: CentralControlClient.YouthModePolicy,
    onCheckUpdate: () -> Unit,
    notificationExtras: Bundle? = null,
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    val lifecycleOwner = LocalLifecycleOwner.current
    // Remembered, so one client serves every recomposition; it handles the profile, subscription,
    // balance, gift, join and cancel calls made from this screen.
    val queueClient = remember { CloudGameV1Client() }
    // A separate client used only by the status polling loop.
    val queueStatusClient = remember { CloudGameV1Client.queueStatusClient() }

    // Starts as signed in whenever a token is already held, which skips the login screen; if that
    // token has expired, the first profile load in the sign-in effect finds out and hands over to
    // authExpired.
    val isAuthenticated = remember { mutableStateOf(CentralControlClient.hasAccessToken()) }
    // Stays 0 until loadMainlandIdentity stores the profile id. The per-user youth notice
    // acknowledgement is looked up by this id, so the notice check always runs after the profile
    // loads.
    val authenticatedUserId = remember { mutableStateOf(0L) }
    // The page key. Any key that the page switch below doesn't match, including "library", shows
    // the game library.
    val activePage = remember { mutableStateOf(startPage) }
    // The pages to return to, newest last: navigateTo appends the page being left, and
    // navigateBack pops the last entry.
    val pageBackStack = remember { PageBackStackFactory() }
    // null means there is no queue. A non-null value shows either the expanded queue dialog or the
    // collapsed bar at the bottom, depending on expanded.
    val queueDialogState = remember { mutableStateOf<QueueDialogState?>(null) }
    // A ticket id whose expiry should close the dialog quietly; applyQueueStatus compares each
    // expired status against it.
    val suppressQueueExpiredNoticeForTicketId = remember { mutableStateOf<String?>(null) }
    // Incrementing this restarts the polling effect even when the ticket has not changed, for
    // example on resume or after a notification restores a queue.
    val queueRefreshKey = remember { mutableIntStateOf(0) }
    // Set when the startup subscription check begins, so later re-runs of the sign-in effect don't
    // check again; the login and auth-expired actions also receive it.
    val startupSubscriptionChecked = remember { mutableStateOf(false) }
    val showStartupSubscriptionPrompt = remember { mutableStateOf(false) }
    val showYouthModeNotice = remember { mutableStateOf(false) }
    // Stays false until a profile load succeeds. authorizeGameLaunch loads the profile first
    // whenever this is still false.
    val mainlandIdentityCheckComplete = remember { mutableStateOf(false) }
    val mainlandIdentityRequired = remember { mutableStateOf(false) }
    val mainlandIdentityVerified = remember { mutableStateOf(false) }
    val mainlandIdentityIsMinor = remember { mutableStateOf(false) }
    // A launch waiting on the identity dialog. A non-null value also marks the dialog as part of a
    // launch through isLaunchFlow.
    val pendingIdentityLaunch = remember { mutableStateOf<(() -> Unit)?>(null) }
    val mainlandIdentitySubmitError = remember { mutableStateOf<String?>(null) }
    val mainlandIdentitySubmitting = remember { mutableStateOf(false) }
    val showMainlandIdentityDialog = remember { mutableStateOf(false) }
    // True from the moment a launch begins until the probe fails, the activity start fails or the
    // app resumes; while it is true, further launches return at once.
    val launchInProgress = remember { LaunchInProgressStateFactory() }
    // Holds the result of a probe that was not usable; a non-null value shows the poor-network
    // dialog.
    val poorNetworkDialogState = remember { mutableStateOf<StartupNetworkProbeResult?>(null) }
    val showHostInsufficientBalanceDisconnectedDialog = remember { mutableStateOf(false) }
    // Stays null until the region check answers. The app is blocked only when access is enabled
    // and not allowed.
    val regionAccess = remember { mutableStateOf<CentralControlClient.RegionAccess?>(null) }
    val regionNotSupportedEmail = remember { RegionNotSupportedEmailState() }
    val isLibraryLoading = remember { mutableStateOf(false) }
    // The game whose detail page the library opens next, passed to the library as
    // initialGameDetailId.
    val pendingGameDetailId = remember { PendingGameDetailIdFactory() }
    val showNewUserGift = remember { mutableStateOf(false) }
    // Incrementing this re-runs the gift effect, for example after a token pack is bought.
    val newUserGiftReloadKey = remember { NewUserGiftReloadKeyFactory() }
    // Set before the permission request, so re-runs of the sign-in effect don't ask again.
    val notificationPermissionRequested = remember { NotificationPermissionRequestedFactory() }
    // The result is only logged; no state depends on whether the permission was granted.
    val notificationPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted ->
        LimeLog.info("[ComposeHost] notification permission granted=$granted")
    }

    // Rebuilt on every recomposition from the same remembered states. It is called when a request
    // fails with an expired token, both here and from the library route.
    val authExpired = AuthExpiredHandler(
        context,
        isAuthenticated,
        authenticatedUserId,
        showYouthModeNotice,
        pageBackStack,
        activePage,
        queueDialogState,
        suppressQueueExpiredNoticeForTicketId,
        startupSubscriptionChecked,
        showStartupSubscriptionPrompt,
    )

    // Runs once when the screen enters composition. Until it answers, regionAccess stays null and
    // nothing is blocked.
    LaunchedEffect(Unit) {
        checkRegionAccess(this, regionAccess)
    }

    // Everything that follows a sign-in, whether typed now or restored from the stored token.
    LaunchedEffect(isAuthenticated.value) {
        // Signing out also changes this key, which cancels a load still in progress; this return
        // keeps the effect idle while signed out.
        if (!isAuthenticated.value) return@LaunchedEffect
        // Registers the push token again on each sign-in, including a sign-in restored from a
        // stored token.
        FcmTokenRegistrar.registerCurrentToken(context)
        // The POST_NOTIFICATIONS runtime permission only exists from API 33, so older versions
        // skip the request.
        if (
            Build.VERSION.SDK_INT >= 33 &&
            !notificationPermissionRequested.value &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            notificationPermissionRequested.value = true
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
        try {
            loadMainlandIdentity(
                queueClient,
                youthPolicy,
                authenticatedUserId,
                mainlandIdentityRequired,
                mainlandIdentityVerified,
                mainlandIdentityIsMinor,
                mainlandIdentityCheckComplete,
            )
            // This comes after the profile load because the acknowledgement lookup needs the user
            // id that the load stores.
            showYouthModeNotice.value = youthNoticeDue(context, youthPolicy, authenticatedUserId.value)
        } catch (error: Exception) {
            // Cancellation is rethrown so that a key change or leaving composition stops the
            // effect instead of being logged as a failure.
            if (error is CancellationException) throw error
            LimeLog.warning("[ComposeHost] profile load failed: ${error.message}")
            // A token restored at start may have expired since.
            if (isAuthExpiredError(error)) {
                // Signs out through the shared handler. The return skips the subscription check,
                // which would fail the same way.
                authExpired()
                return@LaunchedEffect
            }
        }
        // Failures other than an expired token fall through to here with the identity check still
        // incomplete; the next launch attempt retries the profile load.
        if (!startupSubscriptionChecked.value) {
            // Set before the request, so a failed fetch is not retried while this state holds.
            startupSubscriptionChecked.value = true
            val status = try {
                fetchSubscriptionStatus(queueClient)
            } catch (error: Exception) {
                if (error is CancellationException) throw error
                LimeLog.warning("[ComposeHost] subscription status failed: ${error.message}")
                // A failed fetch becomes null, which is passed on as platformFeaturesLoaded =
                // false.
                null
            }
            // The storage, per-session and streaming inputs are fixed values here. Only sign-in,
            // the subscription status and the youth payment restriction vary.
            showStartupSubscriptionPrompt.value = shouldShowStartupSubscriptionPrompt(
                platformFeaturesLoaded = status != null,
                isSignedIn = isAuthenticated.value,
                vipSubscriptionsEnabled = !CompliancePreferences.isYouthPaymentRestricted(context),
                isStorageOk = true,
                isVipSubscribed = status?.active,
                canShowThisSession = true,
                isStreaming = false,
            )
        }
    }

    LaunchedEffect(isAuthenticated.value, newUserGiftReloadKey.value) {
        if (!isAuthenticated.value) return@LaunchedEffect
        // A failed gift lookup hides the gift, so the top-up page opens without the new-user pack
        // already chosen.
        showNewUserGift.value = try {
            withContext(Dispatchers.IO) { refreshNewUserGiftVisibility(queueClient) }
        } catch (error: Exception) {
            if (error is CancellationException) throw error
            false
        }
    }

    // A tap on a queue notification: the game is looked up again and its queue shown.
    LaunchedEffect(notificationExtras, isAuthenticated.value) {
        // Runs again when the extras change or when the user signs in, so a notification tapped
        // while signed out is handled after login.
        val extras = notificationExtras ?: return@LaunchedEffect
        val gameId = extras.getLong("game_id", 0L)
        // Extras without a positive game_id are ignored.
        if (!isAuthenticated.value || gameId <= 0L) return@LaunchedEffect
        val game = try {
            restoreGame(queueClient, gameId)
        } catch (error: Exception) {
            if (error is CancellationException) throw error
            LimeLog.warning("[ComposeHost] restore game $gameId failed: ${error.message}")
            // A failed lookup and a null game both end the effect without opening the queue.
            null
        } ?: return@LaunchedEffect
        // Saved queue state is used only when it belongs to the same game, so a leftover queue for
        // another game cannot supply the ticket or position.
        val persisted = QueueServiceController.readQueueState(context)?.takeIf { it.gameId == gameId }
        val openQueueReady = extras.getBoolean("open_queue_ready", false)
        // The notification extras take priority over the saved state. For example,
        // open_queue_ready with no saved state gives status "ready" and position 1, while neither
        // gives "queueing" and position 0. Blank ticket and node extras fall back to the saved
        // values, and a node that is blank on both sides becomes null.
        queueDialogState.value = QueueDialogState(
            game = game,
            status = if (openQueueReady) "ready" else persisted?.status ?: "queueing",
            ticketId = extras.getString("ticket_id").orEmpty().ifBlank { persisted?.ticketId.orEmpty() },
            position = persisted?.position ?: if (openQueueReady) 1 else 0,
            estimatedWaitSeconds = persisted?.estimatedWaitSeconds ?: 0,
            nodeCode = extras.getString("node_code").orEmpty().ifBlank { persisted?.nodeCode.orEmpty() }.ifBlank { null },
        )
        // Switches to the library so the queue shows over it. The refresh bump restarts polling
        // even if the ticket id is unchanged.
        activePage.value = "library"
        queueRefreshKey.intValue += 1
    }

    // Keeps the open queue dialog and the queue notification in step with the server.
    val activeTicketId = queueDialogState.value?.ticketId
    // A new ticket, a sign-in change or a refresh bump restarts the loop. The loop stops when
    // there is no dialog or when the shown status is neither queueing nor ready, so an expired
    // dialog stays on screen without further polling.
    LaunchedEffect(isAuthenticated.value, activeTicketId, queueRefreshKey.intValue) {
        while (isAuthenticated.value) {
            val current = queueDialogState.value ?: break
            if (!current.isQueueing && !current.isReady) break
            val status = try {
                // A failed poll is logged and tried again after the pause.
                fetchLatestQueue(queueStatusClient)
            } catch (error: Exception) {
                if (error is CancellationException) throw error
                LimeLog.warning("[ComposeHost] queue status failed: ${error.message}")
                null
            }
            // The state is read again after the request, because the user may have closed the
            // dialog while it ran; a closed dialog is not brought back.
            val shown = queueDialogState.value
            if (status != null && shown != null) {
                applyQueueStatus(context, status, shown, queueDialogState, suppressQueueExpiredNoticeForTicketId)
            }
            // The pause between polls. A key change cancels it along with the rest of the loop.
            delay(QUEUE_POLL_INTERVAL_MS)
        }
    }

    // Keyed on the lifecycle owner, so a new owner gets a fresh observer.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // Every resume polls the queue again at once instead of waiting out the pause.
                queueRefreshKey.intValue += 1
                // Back from a game this host started: an empty balance without a membership is the
                // likely reason the stream ended, so the balance is checked here.
                if (launchInProgress.value && isAuthenticated.value) {
                    // Cleared before the check, so each return from a game runs at most one
                    // balance check.
                    launchInProgress.value = false
                    coroutineScope.launch {
                        try {
                            // The && short-circuits, so the subscription is fetched only when the
                            // balance is 0 or less. For example, a balance of 0 with no active
                            // membership opens the dialog; a positive balance or an active
                            // membership opens nothing.
                            if (balanceAvailableCents(queueClient) <= 0L && !fetchSubscriptionStatus(queueClient).active) {
                                showHostInsufficientBalanceDisconnectedDialog.value = true
                            }
                        } catch (error: Exception) {
                            if (error is CancellationException) throw error
                            LimeLog.warning("[CloudGameBalanceFlow][ComposeHost][balanceFallback] failed: ${error.message}")
                        }
                    }
                }
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }

    // Back is handled only while signed in and when there is somewhere to go: a page on the stack,
    // a page other than the library, or a top-up host to close. In a normal host on the library
    // with an empty stack, the handler is off and back reaches the activity.
    BackHandler(
        enabled = isAuthenticated.value &&
            (pageBackStack.value.isNotEmpty() || activePage.value != "library" || finishOnTopUpExit),
    ) {
        navigateBack(finishOnTopUpExit, context, activePage, pageBackStack)
    }

    val region = regionAccess.value
    // The region block is checked before sign-in, so it replaces the app for signed-in users too.
    // The return also skips every dialog below.
    if (region != null && region.enabled && !region.allowed) {
        RegionNotSupportedScreen(
            regionAccess = region,
            email = regionNotSupportedEmail,
            onRetry = CheckRegionAccessAction(coroutineScope, regionAccess),
        )
        return
    }

    // While signed out, only the login screen is composed. The login action receives the
    // navigation, queue and subscription states it resets.
    if (!isAuthenticated.value) {
        ComposeLoginScreen(
            onAuthenticated = LoginAuthenticatedAction(
                context,
                isAuthenticated,
                pageBackStack,
                activePage,
                queueDialogState,
                suppressQueueExpiredNoticeForTicketId,
                startupSubscriptionChecked,
                showStartupSubscriptionPrompt,
            ),
            onRegionAccessChecked = SetRegionAccessAction(regionAccess),
        )
        return
    }

    // Built on each recomposition and handed to the library, so launches started there pass
    // through the same checks as queue launches.
    val authorizeLaunch = AuthorizeGameLaunchAction(
        context,
        youthPolicy,
        coroutineScope,
        isAuthenticated,
        mainlandIdentityCheckComplete,
        pendingIdentityLaunch,
        authenticatedUserId,
        showYouthModeNotice,
        mainlandIdentityRequired,
        mainlandIdentityVerified,
        mainlandIdentityIsMinor,
        queueClient,
        mainlandIdentitySubmitError,
        showMainlandIdentityDialog,
    )

    // Every page's back action ends in navigateBack. A key without its own branch falls to
    // GameLibraryRoute.
    when (activePage.value) {
        "profile" -> ProfileRoute(
            onBack = NavigateBackFirstAction(finishOnTopUpExit, context, activePage, pageBackStack),
            onSavesClick = NavigateToSavesAction(context, activePage, pageBackStack),
            onTopUpClick = NavigateToTopUpCenterAction(context, activePage, pageBackStack),
            onMemberCenterClick = NavigateToMemberCenterAction(context, activePage, pageBackStack),
            onSettingsClick = NavigateToSettingsAction(context, activePage, pageBackStack),
            onGameClick = OpenLibraryGameDetailAction(pendingGameDetailId, pageBackStack, activePage),
        )

        "saves" -> SaveListRoute(
            onBack = NavigateBackSecondAction(finishOnTopUpExit, context, activePage, pageBackStack),
        )

        "topUpCenter" -> TopUpCenterRoute(
            onBack = NavigateBackThirdAction(finishOnTopUpExit, context, activePage, pageBackStack),
            onOrderRecordsClick = NavigateToOrderRecordsFirstAction(context, activePage, pageBackStack),
            // While the new-user gift is still to be had, the page opens with its pack chosen.
            initialProductUuid = "token_pack_newuser".takeIf { showNewUserGift.value },
            onPurchaseFinished = TokenPackPurchasedAction(showNewUserGift, newUserGiftReloadKey),
            onPurchaseFlowSettled = TopUpExitFirstAction(finishOnTopUpExit, context),
        )

        "memberCenter" -> MemberCenterRoute(
            onBack = NavigateBackAction(finishOnTopUpExit, context, activePage, pageBackStack),
            onOrderRecordsClick = NavigateToOrderRecordsSecondAction(context, activePage, pageBackStack),
            onPurchaseFlowSettled = TopUpExitSecondAction(finishOnTopUpExit, context),
        )

        "orderRecords" -> OrderRecordsRoute(
            onBack = NavigateBackAction(finishOnTopUpExit, context, activePage, pageBackStack),
        )

        "settings" -> SettingsRoute(
            onBack = NavigateBackAction(finishOnTopUpExit, context, activePage, pageBackStack),
            onLoggedOut = LogoutAction(
                context,
                isAuthenticated,
                authenticatedUserId,
                showYouthModeNotice,
                pageBackStack,
                activePage,
                queueDialogState,
                suppressQueueExpiredNoticeForTicketId,
                showStartupSubscriptionPrompt,
            ),
            onAboutClick = NavigateToAboutAction(context, activePage, pageBackStack),
            onLanguageClick = { navigateTo(context, activePage, pageBackStack, "language") },
        )

        "about" -> AboutRoute(
            onBack = NavigateBackAction(finishOnTopUpExit, context, activePage, pageBackStack),
            onOpenStoreUpdate = onCheckUpdate,
        )

        "language" -> LanguageRoute(
            onBack = NavigateBackAction(finishOnTopUpExit, context, activePage, pageBackStack),
        )

        else -> GameLibraryRoute(
            onAuthExpired = authExpired,
            requestLaunchAuthorization = authorizeLaunch,
            activeQueueDialogState = queueDialogState.value,
            onQueueDialogStateChange = QueueDialogStateSetter(queueDialogState),
            suppressQueueExpiredNoticeForTicketId = suppressQueueExpiredNoticeForTicketId,
            onProfileClick = ProfileNavigationClick(context, activePage, pageBackStack),
            onTopUpClick = TopUpCenterNavigationClick(context, activePage, pageBackStack),
            onOpenMemberCenter = NavigateToMemberCenter(context, activePage, pageBackStack),
            onLoadingChange = SetLibraryLoadingAction(isLibraryLoading),
            initialGameDetailId = pendingGameDetailId.value,
            onGameDetailConsumed = ClearPendingGameDetailAction(pendingGameDetailId),
        )
    }

    val queueState = queueDialogState.value
    if (queueState != null && queueState.expanded) {
        // Turning off the platform default width lets the surface size itself, with 20 dp of
        // padding around it. Dismissing the dialog runs the collapse action, not cancel.
        Dialog(
            onDismissRequest = QueueHostCollapseClick(queueState, queueDialogState),
            properties = DialogProperties(usePlatformDefaultWidth = false),
        ) {
            Surface(
                modifier = Modifier.padding(20.dp),
                shape = RoundedCornerShape(12.dp),
                color = Color.White,
            ) {
                QueueDialogContent(
                    state = queueState,
                    onCancel = QueueHostCancelClick(
                        queueState,
                        coroutineScope,
                        context,
                        queueClient,
                        queueDialogState,
                        suppressQueueExpiredNoticeForTicketId,
                    ),
                    onCollapse = QueueHostCollapseClick(queueState, queueDialogState),
                    onOpenCheckout = QueueHostOpenCheckoutClick(
                        queueState,
                        queueDialogState,
                        context,
                        activePage,
                        pageBackStack,
                    ),
                    onStart = QueueHostEnterNowClick(
                        queueState,
                        context,
                        queueDialogState,
                        suppressQueueExpiredNoticeForTicketId,
                        coroutineScope,
                        youthPolicy,
                        isAuthenticated,
                        mainlandIdentityCheckComplete,
                        pendingIdentityLaunch,
                        authenticatedUserId,
                        showYouthModeNotice,
                        mainlandIdentityRequired,
                        mainlandIdentityVerified,
                        mainlandIdentityIsMinor,
                        queueClient,
                        mainlandIdentitySubmitError,
                        showMainlandIdentityDialog,
                        launchInProgress,
                        poorNetworkDialogState,
                    ),
                    onRestart = QueueHostRestartClick(
                        queueState,
                        context,
                        coroutineScope,
                        youthPolicy,
                        isAuthenticated,
                        mainlandIdentityCheckComplete,
                        pendingIdentityLaunch,
                        authenticatedUserId,
                        showYouthModeNotice,
                        mainlandIdentityRequired,
                        mainlandIdentityVerified,
                        mainlandIdentityIsMinor,
                        queueClient,
                        mainlandIdentitySubmitError,
                        showMainlandIdentityDialog,
                        launchInProgress,
                        poorNetworkDialogState,
                        suppressQueueExpiredNoticeForTicketId,
                        queueDialogState,
                    ),
                )()
            }
        }
    } else if (queueState != null) {
        // A collapsed queue becomes a bar at the bottom centre that names the game; tapping it
        // runs the expand action.
        Box(Modifier.fillMaxSize().padding(16.dp), contentAlignment = Alignment.BottomCenter) {
            Surface(
                onClick = QueueHostExpandClick(queueState, queueDialogState),
                shape = RoundedCornerShape(20.dp),
                color = Color(0xFF3929A2),
            ) {
                Row(Modifier.padding(horizontal = 18.dp, vertical = 10.dp)) {
                    Text(
                        text = "${stringResource(R.string.cloud_game_queue_title)} · ${queueState.game.name}",
                        color = Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        }
    }

    // The prompt waits while the youth notice is showing, so the two never stack. If it is still
    // set, it appears once the notice closes.
    StartupSubscriptionDialog(
        visible = showStartupSubscriptionPrompt.value && !showYouthModeNotice.value,
        onSubscribe = StartupSubscriptionConfirmAction(showStartupSubscriptionPrompt, context, activePage, pageBackStack),
        onDismiss = StartupSubscriptionDismissAction(showStartupSubscriptionPrompt),
    )

    // Opened by the balance check that runs on resume after a launch.
    if (showHostInsufficientBalanceDisconnectedDialog.value) {
        val dismiss = HostInsufficientBalanceDismissAction(showHostInsufficientBalanceDisconnectedDialog)
        Dialog(onDismissRequest = dismiss) {
            Surface(shape = RoundedCornerShape(12.dp), color = Color.White) {
                InsufficientBalanceDialogContent(
                    onDismiss = dismiss,
                    onSubscribe = HostInsufficientBalanceConfirmAction(
                        showHostInsufficientBalanceDisconnectedDialog,
                        context,
                        activePage,
                        pageBackStack,
                    ),
                )()
            }
        }
    }

    val poorNetwork = poorNetworkDialogState.value
    // The message joins three lines with newlines: the poor-network text, the RTT and packet loss
    // separated by a dot, and the retry hint. It is empty when there is no result.
    CommonDialog(
        show = poorNetwork != null,
        title = stringResource(R.string.poor_network_signal),
        message = poorNetwork?.let {
            listOf(
                StartupNetworkProbe.buildPoorNetworkMessage(context),
                "${StartupNetworkProbe.formatProbeRttText(context, it)} · ${StartupNetworkProbe.formatPacketLossText(it)}",
                StartupNetworkProbe.buildRetryHint(context),
            ).joinToString("\n")
        }.orEmpty(),
        onConfirm = PoorNetworkDialogClearAction(poorNetworkDialogState),
        onDismiss = PoorNetworkDialogClearAlternateAction(poorNetworkDialogState),
    )

    // Back presses and outside taps are turned off, so the notice stays until one of its own
    // actions changes the state.
    if (showYouthModeNotice.value) {
        // Read on each recomposition. When youth mode is already on, acknowledging only records
        // the acknowledgement; otherwise the acknowledge button runs the enable action.
        val youthModeEnabled = CompliancePreferences.isYouthModeEnabled(context)
        val enableAction = YouthModeAction(context, authenticatedUserId, showYouthModeNotice)
        Dialog(
            onDismissRequest = YouthModeNoticeEmptyAction,
            properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false),
        ) {
            Surface(shape = RoundedCornerShape(12.dp), color = Color.White) {
                YouthModeNoticeContent(
                    youthModeEnabled = youthModeEnabled,
                    restrictedStartHour = CompliancePreferences.youthRestrictedStartHour(context),
                    restrictedEndHour = CompliancePreferences.youthRestrictedEndHour(context),
                    onAcknowledge = if (youthModeEnabled) {
                        YouthModeNoticeAcknowledgeAction(context, authenticatedUserId, showYouthModeNotice)
                    } else {
                        enableAction
                    },
                    onVerifyIdentity = MainlandIdentityDialogAction(
                        mainlandIdentitySubmitError,
                        pendingIdentityLaunch,
                        showMainlandIdentityDialog,
                    ),
                    onEnable = enableAction,
                )
            }
        }
    }

    // Always composed and shown through its visible flag. A waiting launch makes it a launch-flow
    // dialog.
    MainlandIdentityDialog(
        visible = showMainlandIdentityDialog.value,
        submitting = mainlandIdentitySubmitting.value,
        serverError = mainlandIdentitySubmitError.value,
        isLaunchFlow = pendingIdentityLaunch.value != null,
        onSubmit = MainlandIdentitySubmitAction(
            coroutineScope,
            mainlandIdentitySubmitting,
            mainlandIdentitySubmitError,
            context,
            queueClient,
            mainlandIdentityRequired,
            mainlandIdentityVerified,
            mainlandIdentityIsMinor,
            mainlandIdentityCheckComplete,
            showMainlandIdentityDialog,
            pendingIdentityLaunch,
        ),
        onDismiss = MainlandIdentityDismissAction(showMainlandIdentityDialog, pendingIdentityLaunch),
    )
}

/**
 * The pause between queue status polls, in milliseconds.
 */
private const val QUEUE_POLL_INTERVAL_MS = 5_000L

/**
 * The pages that navigateTo refuses while youth payments are restricted.
 */
private val PAYMENT_PAGES = setOf("topUpCenter", "memberCenter")

/**
 * Payment pages stay closed while youth mode restricts payments.
 */
internal fun navigateTo(
    context: Context,
    activePage: MutableState<String>,
    pageBackStack: MutableState<List<String>>,
    page: String,
) {
    // Opening the page already shown does nothing, so the stack never gets a duplicate entry.
    if (activePage.value == page) return
    // The refusal happens before the stack is touched, so the current page stays and nothing is
    // pushed.
    if (page in PAYMENT_PAGES && CompliancePreferences.isYouthPaymentRestricted(context)) {
        Toast.makeText(context, R.string.youth_mode_payment_summary, Toast.LENGTH_SHORT).show()
        return
    }
    // For example, going from the library to the profile and then to saves leaves the stack as
    // [library, profile] with saves active.
    pageBackStack.value = pageBackStack.value + activePage.value
    activePage.value = page
}

/**
 * With nothing left to go back to, a host opened for an in-game top-up closes and returns to the
 * game; any other host falls back to the library.
 */
internal fun navigateBack(
    finishOnTopUpExit: Boolean,
    context: Context,
    activePage: MutableState<String>,
    pageBackStack: MutableState<List<String>>,
) {
    val stack = pageBackStack.value
    // With an empty stack, a top-up host closes its activity and any other host shows the library.
    // If no activity can be found, nothing happens.
    if (stack.isEmpty()) {
        if (finishOnTopUpExit) {
            findActivity(context)?.finish()
        } else {
            activePage.value = "library"
        }
        return
    }
    // For example, saves active with the stack [library, profile] gives profile active with the
    // stack [library].
    activePage.value = stack.last()
    pageBackStack.value = stack.dropLast(1)
}

/**
 * Clearing the stack means back from the detail page does not return to the pages that led there;
 * the library reads the pending id as its initial detail.
 */
internal fun openLibraryGameDetail(
    pendingGameDetailId: MutableState<Long?>,
    pageBackStack: MutableState<List<String>>,
    activePage: MutableState<String>,
    id: Long,
) {
    pendingGameDetailId.value = id
    pageBackStack.value = emptyList()
    activePage.value = "library"
}

/**
 * Returns true when [launch] ran. Otherwise the launch waits behind the youth notice, the profile
 * load or the identity dialog (which keeps it in pendingIdentityLaunch), or is refused for the
 * restricted hours.
 */
internal fun authorizeGameLaunch(
    context: Context,
    youthPolicy: CentralControlClient.YouthModePolicy,
    coroutineScope: CoroutineScope,
    isAuthenticated: MutableState<Boolean>,
    mainlandIdentityCheckComplete: MutableState<Boolean>,
    pendingIdentityLaunch: MutableState<(() -> Unit)?>,
    authenticatedUserId: MutableState<Long>,
    showYouthModeNotice: MutableState<Boolean>,
    mainlandIdentityRequired: MutableState<Boolean>,
    mainlandIdentityVerified: MutableState<Boolean>,
    mainlandIdentityIsMinor: MutableState<Boolean>,
    queueClient: CloudGameV1Client,
    mainlandIdentitySubmitError: MutableState<String?>,
    showMainlandIdentityDialog: MutableState<Boolean>,
    launch: () -> Unit,
): Boolean {
    // Runs again once a missing profile has loaded, with the same state and launch.
    fun authorize(): Boolean {
        // A signed-out user is refused without any state change.
        if (!isAuthenticated.value) return false
        // If the profile is not loaded yet, it is loaded in the background and authorize runs
        // again with the same launch. This call returns false even if the retry launches later.
        if (!mainlandIdentityCheckComplete.value) {
            coroutineScope.launch {
                try {
                    loadMainlandIdentity(
                        queueClient,
                        youthPolicy,
                        authenticatedUserId,
                        mainlandIdentityRequired,
                        mainlandIdentityVerified,
                        mainlandIdentityIsMinor,
                        mainlandIdentityCheckComplete,
                    )
                } catch (error: Exception) {
                    if (error is CancellationException) throw error
                    LimeLog.warning("[LaunchAuthorization] profile load failed: ${error.message}")
                    // A failed load shows a toast and drops the launch. The check stays
                    // incomplete, so the next tap tries the load again.
                    Toast.makeText(context, R.string.cloud_game_profile_load_failed, Toast.LENGTH_SHORT).show()
                    return@launch
                }
                // The load has set the check to complete, so this retry moves on to the later
                // checks instead of loading again.
                authorize()
            }
            return false
        }
        // The youth notice comes before identity. This launch is not kept, so the user starts it
        // again after the notice.
        if (youthNoticeDue(context, youthPolicy, authenticatedUserId.value)) {
            showYouthModeNotice.value = true
            return false
        }
        // The launch is kept in pendingIdentityLaunch and the old error is cleared, so the dialog
        // opens without a stale message.
        if (mainlandIdentityRequired.value && !mainlandIdentityVerified.value) {
            mainlandIdentitySubmitError.value = null
            pendingIdentityLaunch.value = launch
            showMainlandIdentityDialog.value = true
            return false
        }
        // Hours are checked only when restrictions are enforced and the user is in youth mode or
        // is a verified minor.
        if (
            CompliancePreferences.areYouthRestrictionsEnforced(context) &&
            (CompliancePreferences.isYouthModeEnabled(context) || mainlandIdentityIsMinor.value)
        ) {
            val startHour = CompliancePreferences.youthRestrictedStartHour(context)
            val endHour = CompliancePreferences.youthRestrictedEndHour(context)
            // For example, with a window from 22 to 8, a launch at 23:00 is refused with a toast
            // that shows both hours.
            if (isWithinRestrictedHours(Calendar.getInstance().get(Calendar.HOUR_OF_DAY), startHour, endHour)) {
                Toast.makeText(
                    context,
                    context.getString(R.string.youth_mode_time_summary, startHour, endHour),
                    Toast.LENGTH_LONG,
                ).show()
                return false
            }
        }
        // The launch runs synchronously inside this call, before true is returned.
        launch()
        return true
    }
    return authorize()
}

/**
 * The window may wrap past midnight (22 to 8); equal hours mean no window.
 */
private fun isWithinRestrictedHours(hour: Int, startHour: Int, endHour: Int): Boolean = when {
    // Equal hours, for example 0 and 0, make an empty window, so no hour is restricted.
    startHour == endHour -> false
    // until leaves out the end hour; for example, with 9 to 17, hour 16 is inside and hour 17 is
    // outside.
    startHour < endHour -> hour in startHour until endHour
    else -> hour >= startHour || hour < endHour
}

/**
 * The notice is due only when the policy is enabled, the policy asks for the startup notice, and
 * this user id has not acknowledged it.
 */
private fun youthNoticeDue(
    context: Context,
    youthPolicy: CentralControlClient.YouthModePolicy,
    userId: Long,
): Boolean =
    youthPolicy.enabled &&
        youthPolicy.showStartupNotice &&
        !CompliancePreferences.hasAcknowledgedYouthNotice(context, userId)

private suspend fun loadMainlandIdentity(
    queueClient: CloudGameV1Client,
    youthPolicy: CentralControlClient.YouthModePolicy,
    authenticatedUserId: MutableState<Long>,
    mainlandIdentityRequired: MutableState<Boolean>,
    mainlandIdentityVerified: MutableState<Boolean>,
    mainlandIdentityIsMinor: MutableState<Boolean>,
    mainlandIdentityCheckComplete: MutableState<Boolean>,
) {
    // The profile is fetched on the IO dispatcher. If the fetch throws, none of the states below
    // change and the check stays incomplete.
    val profile = withContext(Dispatchers.IO) { queueClient.profile }
    authenticatedUserId.value = profile.id
    mainlandIdentityVerified.value = profile.mainlandIdentityVerified
    // A null minor flag counts as not a minor.
    mainlandIdentityIsMinor.value = profile.mainlandIdentityIsMinor == true
    // A verified profile never needs the identity dialog, even when the policy requires identity.
    mainlandIdentityRequired.value = youthPolicy.requireMainlandIdentity && !profile.mainlandIdentityVerified
    // Set last, so a check marked complete always has the fields above already filled.
    mainlandIdentityCheckComplete.value = true
}

/**
 * Starts the game on the queue's node once the launch is authorized and the network probe passes;
 * a poor network opens the poor-network dialog instead.
 */
internal fun launchQueuedGame(
    context: Context,
    coroutineScope: CoroutineScope,
    youthPolicy: CentralControlClient.YouthModePolicy,
    isAuthenticatedDelegate: MutableState<Boolean>,
    mainlandIdentityCheckCompleteDelegate: MutableState<Boolean>,
    pendingIdentityLaunchDelegate: MutableState<(() -> Unit)?>,
    authenticatedUserIdDelegate: MutableState<Long>,
    showYouthModeNoticeDelegate: MutableState<Boolean>,
    mainlandIdentityRequiredDelegate: MutableState<Boolean>,
    mainlandIdentityVerifiedDelegate: MutableState<Boolean>,
    mainlandIdentityIsMinorDelegate: MutableState<Boolean>,
    queueClient: CloudGameV1Client,
    mainlandIdentitySubmitErrorDelegate: MutableState<String?>,
    showMainlandIdentityDialogDelegate: MutableState<Boolean>,
    launchInProgressDelegate: MutableState<Boolean>,
    poorNetworkDialogStateDelegate: MutableState<StartupNetworkProbeResult?>,
    game: GameLibraryItem,
    nodeCodeOverride: String?,
    fromQueue: Boolean,
) {
    // The block below may run now, run after a deferred profile load, or wait in
    // pendingIdentityLaunch until identity is submitted.
    authorizeGameLaunch(
        context,
        youthPolicy,
        coroutineScope,
        isAuthenticatedDelegate,
        mainlandIdentityCheckCompleteDelegate,
        pendingIdentityLaunchDelegate,
        authenticatedUserIdDelegate,
        showYouthModeNoticeDelegate,
        mainlandIdentityRequiredDelegate,
        mainlandIdentityVerifiedDelegate,
        mainlandIdentityIsMinorDelegate,
        queueClient,
        mainlandIdentitySubmitErrorDelegate,
        showMainlandIdentityDialogDelegate,
    ) {
        // A second tap while a launch is in progress does nothing.
        if (launchInProgressDelegate.value) return@authorizeGameLaunch
        launchInProgressDelegate.value = true
        coroutineScope.launch {
            val probe = try {
                // The node override is passed through and may be null.
                StartupNetworkProbe.ensureForLaunch(context, nodeCodeOverride)
            } catch (error: Exception) {
                if (error is CancellationException) throw error
                // A thrown probe becomes a result carrying the error message, so it goes through
                // the same isUsable check as a returned result.
                StartupNetworkProbeResult(errorMessage = error.message ?: "network probe failed")
            }
            // Clearing the flag lets the user try again once the poor-network dialog closes.
            if (!probe.isUsable()) {
                launchInProgressDelegate.value = false
                poorNetworkDialogStateDelegate.value = probe
                return@launch
            }
            LimeLog.info("[ComposeHost] launch game=${game.id}, node=${nodeCodeOverride ?: "-"}, fromQueue=$fromQueue")
            try {
                // The flag stays true after a successful start. The resume observer clears it and
                // runs the balance check.
                context.startActivity(
                    Intent(context, Game::class.java).apply {
                        putExtra("CloudGameId", game.id)
                        putExtra("CloudGameName", game.name)
                        // A blank node code is left out, so Game receives no node extra.
                        nodeCodeOverride?.takeIf { it.isNotBlank() }?.let { putExtra("CloudGameNodeCode", it) }
                    },
                )
            } catch (error: Exception) {
                // A failed start clears the flag, so the user can launch again.
                launchInProgressDelegate.value = false
                LimeLog.warning("[ComposeHost] game start failed: ${error.message}")
            }
        }
    }
}

/**
 * Joins the game's queue again: a ready ticket is entered as the dialog's enter-now does, a
 * waiting or expired one shows in the queue dialog.
 */
internal fun joinQueueFromHost(
    context: Context,
    coroutineScope: CoroutineScope,
    youthPolicy: CentralControlClient.YouthModePolicy,
    isAuthenticatedDelegate: MutableState<Boolean>,
    mainlandIdentityCheckCompleteDelegate: MutableState<Boolean>,
    pendingIdentityLaunchDelegate: MutableState<(() -> Unit)?>,
    authenticatedUserIdDelegate: MutableState<Long>,
    showYouthModeNoticeDelegate: MutableState<Boolean>,
    mainlandIdentityRequiredDelegate: MutableState<Boolean>,
    mainlandIdentityVerifiedDelegate: MutableState<Boolean>,
    mainlandIdentityIsMinorDelegate: MutableState<Boolean>,
    queueClient: CloudGameV1Client,
    mainlandIdentitySubmitErrorDelegate: MutableState<String?>,
    showMainlandIdentityDialogDelegate: MutableState<Boolean>,
    launchInProgressDelegate: MutableState<Boolean>,
    poorNetworkDialogStateDelegate: MutableState<StartupNetworkProbeResult?>,
    suppressQueueExpiredNoticeForTicketIdDelegate: MutableState<String?>,
    queueDialogStateDelegate: MutableState<QueueDialogState?>,
    game: GameLibraryItem,
    nodeCodeOverride: String?,
) {
    coroutineScope.launch {
        val status = try {
            joinQueueStatus(queueClient, game, nodeCodeOverride.orEmpty())
        } catch (error: Exception) {
            if (error is CancellationException) throw error
            LimeLog.warning("[QueueDialog][HostRestart] join failed: ${error.message}")
            // Shows the server's message when there is one, otherwise the generic queue error.
            Toast.makeText(
                context,
                error.message ?: context.getString(R.string.cloud_game_queue_error),
                Toast.LENGTH_SHORT,
            ).show()
            return@launch
        }
        // The node is taken from the server, else from the override, else null; for example, an
        // empty server node with override "n1" gives "n1".
        val queued = QueueDialogState(
            game = game,
            status = status.status,
            ticketId = status.ticketId,
            position = status.position,
            estimatedWaitSeconds = status.estimatedWaitSeconds,
            nodeCode = status.nodeCode.ifEmpty { nodeCodeOverride.orEmpty() }.ifEmpty { null },
            queueType = status.queueType,
            normalQueueCount = status.normalQueueCount,
        )
        when {
            // A ready ticket skips the dialog: the enter-now action is built with the new state
            // and invoked at once.
            status.isReady -> QueueHostEnterNowClick(
                queued,
                context,
                queueDialogStateDelegate,
                suppressQueueExpiredNoticeForTicketIdDelegate,
                coroutineScope,
                youthPolicy,
                isAuthenticatedDelegate,
                mainlandIdentityCheckCompleteDelegate,
                pendingIdentityLaunchDelegate,
                authenticatedUserIdDelegate,
                showYouthModeNoticeDelegate,
                mainlandIdentityRequiredDelegate,
                mainlandIdentityVerifiedDelegate,
                mainlandIdentityIsMinorDelegate,
                queueClient,
                mainlandIdentitySubmitErrorDelegate,
                showMainlandIdentityDialogDelegate,
                launchInProgressDelegate,
                poorNetworkDialogStateDelegate,
            )()

            // An expired ticket is shown as well. Clearing the suppressed ticket means this
            // ticket's expiry is reported.
            status.isQueueing || status.isExpired -> {
                suppressQueueExpiredNoticeForTicketIdDelegate.value = null
                queueDialogStateDelegate.value = queued
            }

            else -> Toast.makeText(context, R.string.cloud_game_queue_error, Toast.LENGTH_SHORT).show()
        }
    }
}

/**
 * Folds a polled status into the shown dialog and the queue notification. An expired ticket the
 * user already entered with closes quietly instead of showing the expired notice.
 */
private fun applyQueueStatus(
    context: Context,
    status: CloudGameV1Client.QueueStatus,
    shown: QueueDialogState,
    queueDialogState: MutableState<QueueDialogState?>,
    suppressQueueExpiredNoticeForTicketId: MutableState<String?>,
) {
    // Queueing or ready statuses update the dialog and the notification. An expired status shows
    // the expired dialog unless that ticket is suppressed. Anything else closes the dialog.
    when {
        status.isQueueing || status.isReady -> {
            // An empty ticket or node from the server keeps the shown value; a node that is blank
            // on both sides becomes null.
            val updated = shown.copy(
                status = status.status,
                ticketId = status.ticketId.ifEmpty { shown.ticketId },
                position = status.position,
                estimatedWaitSeconds = status.estimatedWaitSeconds,
                nodeCode = status.nodeCode.ifEmpty { shown.nodeCode.orEmpty() }.ifEmpty { null },
                queueType = status.queueType,
                normalQueueCount = status.normalQueueCount,
            )
            queueDialogState.value = updated
            // The notification gets exactly the values just shown in the dialog.
            QueueServiceController.syncQueueState(
                context,
                updated.game.id,
                updated.game.name,
                updated.ticketId,
                updated.nodeCode,
                updated.status,
                updated.position,
                updated.estimatedWaitSeconds,
            )
        }

        // The dialog is kept with the expired status. Because that status is neither queueing nor
        // ready, the polling loop stops on its next pass.
        status.isExpired && status.ticketId != suppressQueueExpiredNoticeForTicketId.value -> {
            queueDialogState.value = shown.copy(status = status.status)
            QueueServiceController.stopService(context)
        }

        else -> {
            // A suppressed expiry, or any other status, closes the dialog and stops the queue
            // service.
            queueDialogState.value = null
            QueueServiceController.stopService(context)
        }
    }
}

/**
 * The same steps as signing out in the settings page, for a token the server no longer accepts.
 */
internal fun clearAuthState(context: Context) {
    // Clears both in-memory tokens and then removes the stored token from its preferences; apply
    // writes to disk in the background.
    CentralControlClient.clearAccessToken()
    CloudGameV1Client.clearAccessTokenOverride()
    context.getSharedPreferences("central_control_auth", Context.MODE_PRIVATE)
        .edit()
        .remove("access_token")
        .apply()
}

/**
 * Server-side exceptions with a non-blank message show that message; anything else, or a blank
 * message, falls back to the generic submit failure text.
 */
internal fun getMainlandIdentityErrorMessage(context: Context, error: Exception): String =
    when (error) {
        is CloudGameV1Client.V1Exception, is CentralControlClient.BusinessException ->
            error.message?.takeIf { it.isNotBlank() }
        else -> null
    } ?: context.getString(R.string.mainland_identity_submit_failed)

internal fun findActivity(context: Context): Activity? {
    var current: Context? = context
    // Walks down the chain of ContextWrapper base contexts. It returns null when no Activity is
    // found, for example for an application context.
    while (current is ContextWrapper) {
        if (current is Activity) return current
        current = current.baseContext
    }
    return null
}

/**
 * One numbered line of the youth-mode notice.
 */
@Composable
internal fun YouthModeFeatureRow(index: String, title: String, summary: String) {
    // The index sits in a column on the left, with the title and the summary stacked to its right.
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(text = index, color = Color(0xFF3929A2), fontSize = 16.sp, fontWeight = FontWeight.Bold)
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(text = title, color = Color(0xFF1F1F1F), fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Text(text = summary, color = Color(0xFF666666), fontSize = 13.sp, lineHeight = 19.sp)
        }
    }
}
