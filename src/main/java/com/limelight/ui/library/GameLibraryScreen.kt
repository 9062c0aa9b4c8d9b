/*
 * Builds the home route, the list screen it shows, the post detail screen and a helper that orders
 * the feed for a tab. GameLibraryRoute keeps all its state in remembered holders. Keyed effects
 * load the first game page and the home sections, and load each other tab the first time it is
 * picked. Local functions such as openGame, openDetail, loadMore and startLaunch change those
 * holders from coroutines in the composition scope. The holders decide which screen shows: detail,
 * topic, all topics or the list. GameLibraryScreen and SynosGameDetailScreen only render what they
 * get and report taps, scrolls and tab changes through callbacks. Dialogs, the launch overlay and
 * the resume observer read and write the same holders.
 */
package com.limelight.ui.library

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

import com.android.xcompute.synos.core.designsystem.components.dialog.CommonDialog
import com.android.xcompute.synos.core.platform.network.StartupNetworkProbe
import com.android.xcompute.synos.core.platform.network.StartupNetworkProbeResult
import com.android.xcompute.synos.feature.home.post.components.BlockConfirmationDialog
import com.android.xcompute.synos.feature.home.post.components.PostDetailMenuOverlay
import com.android.xcompute.synos.feature.home.topic.AllTopicsScreen
import com.android.xcompute.synos.feature.home.topic.TopicDetailUi
import com.android.xcompute.synos.feature.home.topic.TopicFeedScreen
import com.limelight.R
import com.limelight.backend.CloudGameV1Client
import com.limelight.ui.hud.GameViewLoading
import com.limelight.ui.hud.SynosLoadingStatus

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Request code for the notification permission request. The launch flow goes on without waiting
 * for the answer.
 */
private const val NOTIFICATION_PERMISSION_REQUEST_CODE = 4107

/**
 * The home page: library, game detail and topic pages, the launch flow and its dialogs. The host
 * owns the queue dialog and the launch authorization (sign-in, youth mode, identity).
 */
@Composable
fun GameLibraryRoute(
    onAuthExpired: () -> Unit,
    requestLaunchAuthorization: (() -> Unit) -> Boolean,
    activeQueueDialogState: QueueDialogState?,
    onQueueDialogStateChange: (QueueDialogState?) -> Unit,
    suppressQueueExpiredNoticeForTicketId: MutableState<String?>,
    modifier: Modifier = Modifier,
    onProfileClick: () -> Unit = GameLibraryRouteNoOp,
    onTopUpClick: () -> Unit = GameLibraryRouteNoOp,
    onOpenMemberCenter: () -> Unit = GameLibraryRouteNoOp,
    onLoadingChange: (Boolean) -> Unit = GameLibraryRouteBooleanNoOp,
    initialGameDetailId: Long? = null,
    onGameDetailConsumed: () -> Unit = GameLibraryRouteNoOp,
    client: CloudGameV1Client = remember { CloudGameV1Client() },
) {
    val context = LocalContext.current
    val activity = LocalActivity.current
    val scope = rememberCoroutineScope()
    val lifecycleOwner = LocalLifecycleOwner.current
    val listState = rememberLazyListState()
    // Resolved during composition so the coroutines and callbacks below can use it as the fallback
    // error text.
    val loadErrorMessage = stringResource(R.string.cloud_game_library_error_title)

    // Decides the list screen's body: a spinner, an error with retry, the empty text or the full
    // home content.
    val state = remember { mutableStateOf<GameLibraryState>(GameLibraryState.Loading) }
    // Retry increments this key, which restarts the load effect below from the start.
    var reloadKey by remember { mutableIntStateOf(0) }
    // The plain, steam-ranked and recently created lists are kept apart for paging. They merge
    // into allGames, where this list wins when ids repeat.
    val games = remember { mutableStateOf(emptyList<GameLibraryItem>()) }
    val steamRankedGames = remember { mutableStateOf(emptyList<GameLibraryItem>()) }
    val recentlyCreatedGames = remember { mutableStateOf(emptyList<GameLibraryItem>()) }
    val recentGames = remember { mutableStateOf(emptyList<GameLibraryItem>()) }
    val feedItems = remember { mutableStateOf(emptyList<FeedLibraryItem>()) }
    val feedState = remember { mutableStateOf(FeedUiState()) }
    val homeBanners = remember { mutableStateOf(emptyList<HomeBannerItem>()) }
    val homeTopics = remember { mutableStateOf(emptyList<TopicLibraryItem>()) }
    // Null until the home load finishes; the list screen shows 0 until then.
    val coinBalance = remember { mutableStateOf<Long?>(null) }
    val userAvatarUrl = remember { mutableStateOf("") }
    val selectedFeedTab = remember { mutableStateOf(FeedTab.Top100) }
    // Offsets count the items received so far, so each page request continues after the last item
    // already held.
    val nextGamesOffset = remember { mutableIntStateOf(0) }
    val nextSteamGamesOffset = remember { mutableIntStateOf(0) }
    val hasMoreGames = remember { mutableStateOf(false) }
    val hasMoreSteamGames = remember { mutableStateOf(false) }
    // One flag shared by both paged lists. The screen's scroll trigger gets it, so no new page is
    // asked for while one is loading.
    val loadingMoreGames = remember { mutableStateOf(false) }
    // These mark whether a tab's first page has loaded, so going back to that tab does not fetch
    // it again.
    val showingRecentlyUpdated = remember(calculation = showingRecentlyUpdatedState())
    val showingSteamRanking = remember(calculation = showingSteamRankingState())
    val searchQuery = remember { mutableStateOf("") }
    val isSearching = remember { mutableStateOf(false) }
    val launchMessage = remember { mutableStateOf("") }

    // The launch lock. startLaunch and joinQueue set it, and releaseLaunchLock or the launch flow
    // clear it, so only one launch runs at a time.
    val launchInProgress = remember(calculation = launchInProgressState())
    val showLaunchPendingDialog = remember { mutableStateOf(false) }
    val launchPendingMessage = remember { mutableStateOf("") }
    val showSynosLaunchLoading = remember { mutableStateOf(false) }
    val synosLaunchStatus = remember { mutableStateOf(SynosLoadingStatus.Idle) }
    val synosLaunchReady = remember { mutableStateOf(false) }
    // The orientation saved for a launch. The resume observer restores it unless the restore is
    // deferred.
    val launchPreviousOrientation = remember { mutableStateOf<Int?>(null) }
    val deferLaunchOrientationRestore = remember { mutableStateOf(false) }
    // Set when a launch hands off to the stream. The next resume then treats the return as coming
    // back from a stream.
    val clearLaunchLoadingOnResume = remember { mutableStateOf(false) }
    val showInsufficientBalanceDialog = remember { mutableStateOf(false) }
    val poorNetworkDialogState = remember { mutableStateOf<StartupNetworkProbeResult?>(null) }
    val localQueueDialogState = remember { mutableStateOf<QueueDialogState?>(null) }
    val nodeSelectionDialogState = remember { mutableStateOf<NodeSelectionDialogState?>(null) }
    // The node chosen in the node dialog. Null means none was chosen, and joinQueue sends it as an
    // empty string.
    val nodeCode = remember { mutableStateOf<String?>(null) }
    // Default bitrate in Mbps. The bitrate slider keeps it between 1 and 8.
    val bitrateMbps = remember { mutableIntStateOf(8) }
    val showBitrateDialog = remember { mutableStateOf(false) }
    val notificationPermissionPrompt = remember { mutableStateOf<NotificationPermissionPromptState?>(null) }
    // Remembered state, so the notification prompt shows at most once while this route stays
    // composed.
    val notificationPermissionAsked = remember { mutableStateOf(false) }

    val gameDetailState = remember { mutableStateOf<GameDetailState?>(null) }
    val detailComments = remember { mutableStateOf(emptyList<CloudGameV1Client.FeedComment>()) }
    val detailCommentDraft = remember { mutableStateOf("") }
    val detailCommentError = remember { mutableStateOf("") }
    // Counts the comments loaded so far. The next comment page starts at this count.
    val detailCommentsOffset = remember { mutableIntStateOf(0) }
    val hasMoreDetailComments = remember { mutableStateOf(false) }
    val isMenuVisible = remember { mutableStateOf(false) }
    val selectedTopic = remember { mutableStateOf<TopicLibraryItem?>(null) }
    val showAllTopics = remember { mutableStateOf(false) }

    fun mergeGames(loaded: List<GameLibraryItem>) {
        // New games are keyed by id so the feed posts can take up their game data.
        feedItems.value = feedItems.value.mergeWithGames(loaded.associateBy { it.id })
    }

    // Cancellation is rethrown. An expired session goes to onAuthExpired. Any other error replaces
    // the launch message shown on the list, using the fallback text when the error has no message.
    fun reportFailure(error: Exception) {
        if (error is CancellationException) throw error
        if (isAuthExpiredError(error)) onAuthExpired() else launchMessage.value = error.message ?: loadErrorMessage
    }

    // The plain and the steam-ranked list page the same way, each with its own list, offset and flag.
    fun loadMore(
        fetchPage: () -> CloudGameV1Client.GamePage,
        list: MutableState<List<GameLibraryItem>>,
        offset: MutableIntState,
        hasMore: MutableState<Boolean>,
    ) {
        // Set before the coroutine starts, so scroll events that come right after already see a
        // load in progress.
        loadingMoreGames.value = true
        scope.launch {
            try {
                val page = withContext(Dispatchers.IO) { fetchPage() }
                val loaded = page.games.map { it.toLibraryItem() }
                // A page that repeats games already held does not duplicate them; the earlier
                // entry stays.
                list.value = (list.value + loaded).distinctBy { it.id }
                // For example, with the offset at 20 and a page of 20 games, the next request
                // starts at 40.
                offset.intValue += loaded.size
                // An empty page stops paging even if a cursor came back, so the scroll trigger
                // does not keep asking for nothing.
                hasMore.value = page.nextCursor != null && loaded.isNotEmpty()
                mergeGames(loaded)
            } catch (error: Exception) {
                reportFailure(error)
            } finally {
                // Cleared in finally, so a failed or cancelled page does not block paging for
                // good.
                loadingMoreGames.value = false
            }
        }
    }

    fun openDetail(game: GameLibraryItem, post: FeedLibraryItem) {
        // Posts with an id of 0 or below cannot take comments; the comment field is hidden for
        // them.
        gameDetailState.value = GameDetailState(postId = post.id, game = game, canComment = post.id > 0)
        // The detail screen draws the post from feedState, so like and comment counts patched
        // later show up here.
        feedState.value = feedState.value.copy(openPost = post)
        // Clearing these first keeps the previous post's comments, draft and error from showing
        // while the new page loads.
        detailComments.value = emptyList()
        detailCommentDraft.value = ""
        detailCommentError.value = ""
        isMenuVisible.value = false
        scope.launch {
            try {
                val page = withContext(Dispatchers.IO) { OpenPostDetailPage(client, post)() }
                detailComments.value = sortCommentsNewestFirst(page.items)
                // The offset counts what this first page returned, for the next comment request.
                detailCommentsOffset.intValue = page.items.size
                hasMoreDetailComments.value = page.nextCursor != null
            } catch (error: Exception) {
                if (error is CancellationException) throw error
                // A failed comment load leaves the detail open and shows the error under the
                // comment field.
                detailCommentError.value = error.message ?: loadErrorMessage
            }
        }
    }

    // A game without a post gets one from the server before its detail opens.
    fun openGame(game: GameLibraryItem) {
        scope.launch {
            try {
                // The post is fetched or made on the IO dispatcher, then the detail opens on the
                // main thread with that post.
                val post = withContext(Dispatchers.IO) { OpenGameAsPostEnsure(client, game)() }
                openDetail(game, post)
            } catch (error: Exception) {
                reportFailure(error)
            }
        }
    }

    fun joinQueue(game: GameLibraryItem, requestedNodeCode: String?) {
        // Set again here because the notification prompt reaches joinQueue later, outside
        // startLaunch.
        launchInProgress.value = true
        scope.launch {
            // The state holders are passed by reference, so the queue and launch flow can update
            // dialogs, the overlay, the lock and the recent games after this call returns.
            joinQueueOrLaunch(
                activity, game, onAuthExpired, context, client, requestedNodeCode.orEmpty(), bitrateMbps.intValue,
                showLaunchPendingDialog, launchPendingMessage, suppressQueueExpiredNoticeForTicketId,
                showSynosLaunchLoading, synosLaunchReady, synosLaunchStatus, launchMessage, launchInProgress,
                showInsufficientBalanceDialog, poorNetworkDialogState, onQueueDialogStateChange,
                localQueueDialogState, requestLaunchAuthorization, scope, activeQueueDialogState, state,
                recentGames, launchPreviousOrientation, deferLaunchOrientationRestore, clearLaunchLoadingOnResume,
            )
        }
    }

    fun startLaunch(game: GameLibraryItem) {
        // A second tap while a launch is running is ignored.
        if (launchInProgress.value) return
        launchInProgress.value = true
        // The host gets the rest of the launch as a callback that may run later, for example after
        // sign-in. A false return means no launch will come from this tap.
        val authorized = requestLaunchAuthorization {
            // The notification permission is a runtime permission only from API 33 (TIRAMISU).
            // Older devices, or a missing activity, go straight to the queue.
            val needsPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
            // Queue updates arrive as notifications, so the permission is asked once before the
            // first queue join.
            if (needsPermission && !notificationPermissionAsked.value && activity != null) {
                // Marked before the prompt shows, so a later launch skips it whatever the user
                // answers.
                notificationPermissionAsked.value = true
                notificationPermissionPrompt.value = NotificationPermissionPromptState(game, nodeCode.value)
            } else {
                joinQueue(game, nodeCode.value)
            }
        }
        // Without this release the lock would stay set and every later launch tap would be
        // ignored.
        if (!authorized) releaseLaunchLock(launchInProgress)
    }

    LaunchedEffect(reloadKey) {
        onLoadingChange(true)
        // Each run, including a retry, first returns the body to the spinner.
        state.value = GameLibraryState.Loading
        try {
            val page = withContext(Dispatchers.IO) { loadGamePage(client) }
            val loaded = page.games.map { it.toLibraryItem() }
            games.value = loaded
            nextGamesOffset.intValue = loaded.size
            // A cursor means the server has more Top100 games for the scroll trigger to ask for.
            hasMoreGames.value = page.nextCursor != null
            val home = withContext(Dispatchers.IO) {
                // The home sections load after the games, so posts can be matched to the games by
                // id. The current balance is passed in, and its value is replaced by the one
                // returned.
                loadHomeResult(coinBalance.value, client, loaded.associateBy { it.id })
            }
            feedItems.value = home.posts
            coinBalance.value = home.coinBalance
            userAvatarUrl.value = home.avatarUrl
            homeBanners.value = home.banners
            homeTopics.value = home.topics
            // The page counts as empty only when there are no games and no posts; either one alone
            // shows the content.
            state.value = if (loaded.isEmpty() && home.posts.isEmpty()) {
                GameLibraryState.Empty
            } else {
                GameLibraryState.Content(loaded, home.coinBalance)
            }
        } catch (error: Exception) {
            if (error is CancellationException) throw error
            // An expired session is handed to the host, not shown as an error, so the state is
            // left unchanged in that case.
            if (isAuthExpiredError(error)) onAuthExpired() else state.value = GameLibraryState.Error(error.message ?: loadErrorMessage)
        } finally {
            // Runs even on failure or cancellation, so the host's loading indicator always goes
            // off.
            onLoadingChange(false)
        }
    }

    // The other tabs load their first page when first shown.
    LaunchedEffect(selectedFeedTab.value) {
        try {
            when (selectedFeedTab.value) {
                // Loads only while the tab's flag is false. The flag is set after a successful
                // load, so switching back does not refetch.
                FeedTab.RecentlyUpdated -> if (!showingRecentlyUpdated.value) {
                    val loaded = recentlyCreatedPage(client).games.map { it.toLibraryItem() }
                    recentlyCreatedGames.value = loaded
                    mergeGames(loaded)
                    showingRecentlyUpdated.value = true
                }
                FeedTab.SteamRanking -> if (!showingSteamRanking.value) {
                    val page = withContext(Dispatchers.IO) { client.loadSteamRankingPage() }
                    val loaded = page.games.map { it.toLibraryItem() }
                    steamRankedGames.value = loaded
                    nextSteamGamesOffset.intValue = loaded.size
                    hasMoreSteamGames.value = page.nextCursor != null
                    mergeGames(loaded)
                    showingSteamRanking.value = true
                }
                // Top100 uses the games from the first load effect, so nothing loads here.
                FeedTab.Top100 -> Unit
            }
        } catch (error: Exception) {
            // A failure leaves the tab's flag false, so choosing the tab again tries the load
            // again.
            reportFailure(error)
        }
    }

    LaunchedEffect(initialGameDetailId) {
        // With no game id requested, nothing happens. A new non-null id reruns this effect.
        val gameId = initialGameDetailId ?: return@LaunchedEffect
        try {
            val game = withContext(Dispatchers.IO) { loadLibraryItem(client, gameId) }
            // Reported as consumed once the lookup returns, even when no game matched. A failed
            // lookup does not report it.
            onGameDetailConsumed()
            // openGame starts its own coroutine, which makes sure the game has a post before the
            // detail opens.
            if (game != null) openGame(game)
        } catch (error: Exception) {
            reportFailure(error)
        }
    }

    // Back from the stream: drop the loading overlay, restore the orientation and refresh the
    // balance; a stream that ended with nothing left to spend offers the member center.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event != Lifecycle.Event.ON_RESUME) return@LifecycleEventObserver
            // Read before it is cleared, so the balance check below still knows this resume came
            // from a stream.
            val returnedFromStream = clearLaunchLoadingOnResume.value
            if (returnedFromStream) {
                clearLaunchLoadingOnResume.value = false
                showSynosLaunchLoading.value = false
                synosLaunchStatus.value = SynosLoadingStatus.Idle
            }
            // A deferred restore keeps the saved orientation for a later resume. Otherwise the
            // saved value is applied once and then dropped.
            if (!deferLaunchOrientationRestore.value) {
                launchPreviousOrientation.value?.let { activity?.requestedOrientation = it }
                launchPreviousOrientation.value = null
            }
            scope.launch {
                try {
                    coinBalance.value = withContext(Dispatchers.IO) { loadLatestCoinBalance(client) }
                    // The balance dialog is considered only on a resume that came from a stream,
                    // and it opens when the available cents are zero or below.
                    if (returnedFromStream && withContext(Dispatchers.IO) { availableCentsForBalanceFallback(client) } <= 0L) {
                        showInsufficientBalanceDialog.value = true
                    }
                } catch (error: Exception) {
                    // Errors other than cancellation are dropped, so the balance shown stays as it
                    // was.
                    if (error is CancellationException) throw error
                }
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // A DisposableEffect must end with its disposal result; this one is built from the same
        // owner and observer added above.
        LifecycleObserverRemoval(lifecycleOwner, observer)
    }

    val detail = gameDetailState.value
    val openPost = feedState.value.openPost
    val topic = selectedTopic.value
    // Back is taken only while a sub-page is open. It closes the detail first, then the topic,
    // then the all-topics list.
    BackHandler(enabled = detail != null || topic != null || showAllTopics.value) {
        when {
            detail != null -> gameDetailState.value = null
            topic != null -> selectedTopic.value = null
            else -> showAllTopics.value = false
        }
    }

    // Duplicates across the three lists keep their first entry, so plain library games win over
    // ranked or recent copies.
    val allGames = (games.value + steamRankedGames.value + recentlyCreatedGames.value).distinctBy { it.id }
    val query = searchQuery.value.trim()
    // The trimmed query matches name or game code, ignoring case. For example, "ab" matches a code
    // "XAB1". A blank query shows every game.
    val visibleGames = if (query.isEmpty()) allGames else allGames.filter {
        it.name.contains(query, ignoreCase = true) || it.gameCode.contains(query, ignoreCase = true)
    }

    Box(modifier = modifier.fillMaxSize()) {
        when {
            // The detail shows only when both the detail state and the open post are set.
            // Otherwise the checks go on to the topic and list branches.
            detail != null && openPost != null -> SynosGameDetailScreen(
                game = detail.game,
                post = openPost,
                comments = detailComments.value,
                commentDraft = detailCommentDraft,
                commentError = detailCommentError.value,
                canComment = detail.canComment,
                hasMoreComments = hasMoreDetailComments.value,
                isMenuVisible = isMenuVisible,
                bitrateMbps = bitrateMbps.intValue,
                onBack = SynosGameDetailBackClick(detail.game) { gameDetailState.value = null },
                onLaunchClick = { startLaunch(detail.game) },
                onBitrateClick = { showBitrateDialog.value = true },
                onSelectNodeClick = { nodeSelectionDialogState.value = NodeSelectionDialogState(detail.game, emptyList()) },
                onLoadMoreComments = {
                    scope.launch {
                        try {
                            val page = withContext(Dispatchers.IO) {
                                LoadMoreDetailCommentsPage(client, openPost.id, detailCommentsOffset.intValue)()
                            }
                            detailComments.value = sortCommentsNewestFirst(detailComments.value + page.items)
                            detailCommentsOffset.intValue += page.items.size
                            hasMoreDetailComments.value = page.nextCursor != null
                        } catch (error: Exception) {
                            if (error is CancellationException) throw error
                            detailCommentError.value = error.message ?: loadErrorMessage
                        }
                    }
                },
                onPostComment = {
                    val draft = detailCommentDraft.value.trim()
                    if (draft.isNotEmpty()) {
                        scope.launch {
                            postFeedComment(
                                openPost, activity, client, draft, detailComments, feedItems, feedState,
                                detailCommentDraft, detailCommentError,
                            )
                        }
                    }
                },
                onLike = { scope.launch { likeFeedPostAndReport(openPost, activity, client, feedItems, feedState, detailCommentError) } },
                onShare = { scope.launch { shareFeedLibraryItem(activity, client, openPost, detailCommentError) } },
                onReport = { isMenuVisible.value = false },
                onBlockConfirmed = {
                    // There is no block endpoint: the author's posts leave this device's feed.
                    feedItems.value = feedItems.value.filter { it.gameId != openPost.gameId }
                    isMenuVisible.value = false
                    gameDetailState.value = null
                },
            )
            // A topic shows the posts whose game is known and has a game code in the topic's
            // codes. Each post takes its game's data from allGames.
            topic != null -> TopicFeedScreen(
                topic = TopicDetailUi(topic.name, topic.description, topic.iconUrl),
                posts = feedItems.value
                    .filter { post -> allGames.any { it.id == post.gameId && it.gameCode in topic.gameCodes } }
                    .map { post -> post.toFeedPostItem(allGames.firstOrNull { it.id == post.gameId }) },
                onBackClick = { selectedTopic.value = null },
                onPostClick = { postId ->
                    val post = feedItems.value.firstOrNull { it.id.toString() == postId }
                    val game = allGames.firstOrNull { it.id == post?.gameId }
                    if (post != null && game != null) openDetail(game, post)
                },
            )
            showAllTopics.value -> AllTopicsScreen(
                topics = homeTopics.value.map { TopicDetailUi(it.name, it.description, it.iconUrl) },
                onBackClick = { showAllTopics.value = false },
                onTopicClick = { index -> selectedTopic.value = homeTopics.value[index] },
            )
            else -> GameLibraryScreen(
                state = state.value,
                listState = listState,
                coinBalance = coinBalance.value ?: 0L,
                userAvatarUrl = userAvatarUrl.value,
                searchQuery = searchQuery,
                isSearching = isSearching,
                homeBanners = homeBanners.value,
                games = games.value,
                steamRankedGames = steamRankedGames.value,
                visibleGames = visibleGames,
                recentGames = recentGames.value,
                homeTopics = homeTopics.value,
                selectedFeedTab = selectedFeedTab.value,
                launchMessage = launchMessage.value,
                feedItems = feedItemsForTab(
                    feedItems.value, selectedFeedTab.value, games.value, steamRankedGames.value,
                    visibleGames.takeIf { query.isNotEmpty() },
                ),
                loadingMoreGames = loadingMoreGames.value,
                hasMoreGames = when (selectedFeedTab.value) {
                    // Each tab reports its own paging flag. RecentlyUpdated never pages, so its
                    // scroll trigger has nothing to load.
                    FeedTab.Top100 -> hasMoreGames.value
                    FeedTab.SteamRanking -> hasMoreSteamGames.value
                    FeedTab.RecentlyUpdated -> false
                },
                onGameClick = ::openGame,
                onPostClick = { post, game -> openDetail(game, post) },
                onProfileClick = onProfileClick,
                onTopUpClick = onTopUpClick,
                onRetry = { reloadKey++ },
                onAllTopicsClick = { showAllTopics.value = true },
                onFeedTabChange = { tab ->
                    selectedFeedTab.value = tab
                    ScrollToTopAction(scope, listState)()
                },
                onFeedLike = { item -> scope.launch { likeFeedItemAndNotify(item, activity, client, feedItems, feedState, launchMessage) } },
                onFeedShare = { item -> scope.launch { shareFeedLibraryItem(activity, client, item, launchMessage) } },
                onBannerClick = { banner ->
                    scope.launch {
                        try {
                            openGame(withContext(Dispatchers.IO) { OpenBannerGameFetch(client, banner.target)() })
                        } catch (error: Exception) {
                            reportFailure(error)
                        }
                    }
                },
                onTopicClick = { selectedTopic.value = it },
                onLoadMoreGames = { loadMore(LoadMoreGamesPage(client, nextGamesOffset), games, nextGamesOffset, hasMoreGames) },
                onLoadMoreSteamGames = {
                    loadMore(LoadMoreSteamGamesPage(client, nextSteamGamesOffset), steamRankedGames, nextSteamGamesOffset, hasMoreSteamGames)
                },
            )
        }

        // Drawn after the screen choice inside the same Box, so the overlay covers whichever
        // screen is showing.
        if (showSynosLaunchLoading.value) {
            GameViewLoading(
                sessionStatus = synosLaunchStatus.value,
                isGameReady = synosLaunchReady.value,
                onTransitionFinished = { showSynosLaunchLoading.value = false },
            )
        }
    }

    if (showLaunchPendingDialog.value) {
        // The dismiss callback does nothing and the dialog has no buttons, so it stays until the
        // launch flow clears the flag.
        Dialog(onDismissRequest = EmptyCallback.INSTANCE) {
            LibraryDialogSurface { LaunchPendingDialogContent(launchPendingMessage.value)() }
        }
    }
    if (showInsufficientBalanceDialog.value) {
        Dialog(onDismissRequest = { showInsufficientBalanceDialog.value = false }) {
            LibraryDialogSurface {
                InsufficientBalanceDialogContent(
                    onDismiss = { showInsufficientBalanceDialog.value = false },
                    onSubscribe = {
                        showInsufficientBalanceDialog.value = false
                        onOpenMemberCenter()
                    },
                )()
            }
        }
    }
    // A non-null probe result opens the dialog. Its text joins the message, the RTT and packet
    // loss line and the retry hint. Either button clears the result.
    poorNetworkDialogState.value?.let { probe ->
        CommonDialog(
            show = true,
            title = stringResource(R.string.cloud_game_network_poor_title),
            message = listOf(
                StartupNetworkProbe.buildPoorNetworkMessage(context),
                StartupNetworkProbe.formatProbeRttText(context, probe) + " / " + StartupNetworkProbe.formatPacketLossText(probe),
                StartupNetworkProbe.buildRetryHint(context),
            ).joinToString("\n"),
            showDismissButton = false,
            onConfirm = { poorNetworkDialogState.value = null },
            onDismiss = { poorNetworkDialogState.value = null },
        )
    }
    nodeSelectionDialogState.value?.let { nodeState ->
        LaunchedEffect(nodeState.game.id) {
            nodeSelectionDialogState.value = try {
                val nodes = withContext(Dispatchers.IO) { LoadCentralNodes()() }
                // Nodes are ordered by the display sort, then selectable nodes before others, then
                // by name.
                nodeState.copy(nodes = nodes.sortedWith(nodeDisplaySort.thenBySelectableDescending().thenByName()))
            } catch (error: Exception) {
                if (error is CancellationException) throw error
                // A failure keeps the dialog open with the error message, using the fallback text
                // when the error has none.
                nodeState.copy(errorMessage = error.message ?: loadErrorMessage)
            }
        }
        NodeSelectionDialog(
            state = nodeState,
            onNodeSelected = { code ->
                nodeCode.value = code
                nodeSelectionDialogState.value = null
            },
            onDismiss = { nodeSelectionDialogState.value = null },
        )
    }
    if (showBitrateDialog.value) {
        Dialog(onDismissRequest = { showBitrateDialog.value = false }) {
            LibraryDialogSurface {
                Column(modifier = Modifier.padding(24.dp)) {
                    Text(text = stringResource(R.string.cloud_game_bitrate_setting, bitrateMbps.intValue), fontWeight = FontWeight.Bold)
                    // Six steps between 1 and 8 give eight stops, one per whole Mbps.
                    Slider(
                        value = bitrateMbps.intValue.toFloat(),
                        onValueChange = CloudGameBitrateSliderCallback { bitrateMbps.intValue = it },
                        valueRange = 1f..8f,
                        steps = 6,
                    )
                }
            }
        }
    }
    notificationPermissionPrompt.value?.let { prompt ->
        // Either answer goes on to the queue; the permission only adds the notifications.
        val proceed = {
            notificationPermissionPrompt.value = null
            joinQueue(prompt.game, prompt.nodeCode)
        }
        // Only the two buttons close the prompt. Both clear it and join the queue.
        Dialog(onDismissRequest = NotificationPermissionDialogNoOp) {
            BoxWithConstraints(
                contentAlignment = Alignment.Center,
                content = NotificationPermissionDialogContent(
                    title = stringResource(R.string.notification_permission_title),
                    message = stringResource(R.string.notification_permission_message),
                    confirmText = stringResource(R.string.notification_permission_confirm),
                    onConfirm = {
                        activity?.let {
                            // The request returns at once while the system dialog shows, so the
                            // queue join goes ahead without the answer.
                            ActivityCompat.requestPermissions(
                                it,
                                arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                                NOTIFICATION_PERMISSION_REQUEST_CODE,
                            )
                        }
                        proceed()
                    },
                    cancelText = stringResource(R.string.notification_permission_later),
                    onDismiss = proceed,
                    readyHint = stringResource(R.string.notification_permission_ready_hint),
                    statusHint = stringResource(R.string.notification_permission_status_hint),
                ),
            )
        }
    }
}

/**
 * Ranked tabs list the posts in rank order, unranked ones last; a search keeps the posts of the
 * games it matches.
 */
private fun feedItemsForTab(
    feedItems: List<FeedLibraryItem>,
    tab: FeedTab,
    games: List<GameLibraryItem>,
    steamRankedGames: List<GameLibraryItem>,
    searchMatches: List<GameLibraryItem>?,
): List<FeedLibraryItem> {
    // Posts whose game has no rank sort last. The sort is stable, so they keep their order. For
    // ranking ids [5, 9], posts for games 9, 3 and 5 come out 5, 9, 3.
    fun rankedBy(ranking: List<GameLibraryItem>): List<FeedLibraryItem> {
        val rankById = ranking.withIndex().associate { (index, game) -> game.id to index }
        return feedItems.sortedBy { rankById[it.gameId] ?: Int.MAX_VALUE }
    }
    val ordered = when (tab) {
        // Newest first by publishedAt; no ranking list is used.
        FeedTab.RecentlyUpdated -> feedItems.sortedByDescending { it.publishedAt }
        FeedTab.Top100 -> rankedBy(games)
        FeedTab.SteamRanking -> rankedBy(steamRankedGames)
    }
    // A null match list means no search; an active search keeps only posts whose game matched, in
    // the tab's order.
    if (searchMatches == null) return ordered
    val matchIds = searchMatches.map { it.id }.toSet()
    return ordered.filter { it.gameId in matchIds }
}

@Composable
private fun LibraryDialogSurface(content: @Composable () -> Unit) {
    // Shared rounded light surface for the route's plain dialogs.
    Surface(shape = RoundedCornerShape(8.dp), color = Color(0xFFF5F7FA), content = content)
}

@Composable
fun GameLibraryScreen(
    state: GameLibraryState,
    listState: LazyListState,
    coinBalance: Long,
    userAvatarUrl: String,
    searchQuery: MutableState<String>,
    isSearching: MutableState<Boolean>,
    homeBanners: List<HomeBannerItem>,
    games: List<GameLibraryItem>,
    steamRankedGames: List<GameLibraryItem>,
    visibleGames: List<GameLibraryItem>,
    recentGames: List<GameLibraryItem>,
    homeTopics: List<TopicLibraryItem>,
    selectedFeedTab: FeedTab,
    launchMessage: String,
    feedItems: List<FeedLibraryItem>,
    loadingMoreGames: Boolean,
    hasMoreGames: Boolean,
    onGameClick: (GameLibraryItem) -> Unit,
    onPostClick: (FeedLibraryItem, GameLibraryItem) -> Unit,
    modifier: Modifier = Modifier,
    onProfileClick: () -> Unit = GameLibraryScreenNoOp,
    onTopUpClick: () -> Unit = GameLibraryScreenNoOp,
    onRetry: () -> Unit = EmptyCallback.INSTANCE,
    onAllTopicsClick: () -> Unit = EmptyCallback.INSTANCE,
    onFeedTabChange: (FeedTab) -> Unit = EmptyFeedTabCallback.INSTANCE,
    onFeedLike: (FeedLibraryItem) -> Unit = EmptyFeedItemCallback.INSTANCE,
    onFeedShare: (FeedLibraryItem) -> Unit = EmptyFeedItemCallback.INSTANCE,
    onBannerClick: (HomeBannerItem) -> Unit = EmptyBannerCallback.INSTANCE,
    onTopicClick: (TopicLibraryItem) -> Unit = GameLibraryScreenTopicNoOp,
    onLoadMoreGames: () -> Unit = GameLibraryScreenNoOp,
    onLoadMoreSteamGames: () -> Unit = GameLibraryScreenNoOp,
) {
    // The trigger is built from plain values, so the collection restarts whenever they change.
    // Otherwise it would keep paging on stale flags or the wrong tab.
    LaunchedEffect(listState, loadingMoreGames, hasMoreGames, selectedFeedTab) {
        snapshotFlow(GameLibraryListLastIndex(listState)).collect(
            GameLibraryLoadMoreTrigger(listState, loadingMoreGames, hasMoreGames, selectedFeedTab, onLoadMoreGames, onLoadMoreSteamGames),
        )
    }
    LazyColumn(
        modifier = modifier.fillMaxSize().background(SynosHomeBackground),
        state = listState,
    ) {
        // The top bar and search header show in every state; the state only picks what follows
        // them.
        item { GameLibraryTopBarItem(coinBalance, userAvatarUrl, onProfileClick, onTopUpClick)(this) }
        item { GameLibrarySearchHeader(searchQuery, isSearching)(this) }
        when (state) {
            GameLibraryState.Loading -> item {
                Box(Modifier.fillMaxWidth().padding(48.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            }
            is GameLibraryState.Error -> item {
                Column(Modifier.fillMaxWidth().padding(32.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(text = stringResource(R.string.cloud_game_library_error_title), fontWeight = FontWeight.Bold)
                    Text(text = state.message, fontSize = 13.sp, color = Color(0xFF5C6670))
                    TextButton(onClick = onRetry) { Text(text = stringResource(R.string.cloud_game_retry)) }
                }
            }
            GameLibraryState.Empty -> item {
                Text(
                    text = stringResource(R.string.cloud_game_library_empty),
                    modifier = Modifier.fillMaxWidth().padding(48.dp),
                    color = Color(0xFF5C6670),
                )
            }
            is GameLibraryState.Content -> {
                // The home sections appear only once content loaded; loading, error and empty each
                // show a single item.
                item { GameLibraryBannerItem(homeBanners, games, onGameClick, onBannerClick)(this) }
                item { GameLibraryRecentItem(recentGames, onGameClick)(this) }
                item { GameLibraryTrendingItem(homeTopics, onTopicClick, onAllTopicsClick)(this) }
                item { GameLibraryFeedTabItem(selectedFeedTab, onFeedTabChange)(this) }
                item { GameLibraryLaunchMessageItem(launchMessage)(this) }
                // Feed posts get keys and content types from their index in this same list, so the
                // key and type helpers and the row share one source.
                items(
                    count = feedItems.size,
                    key = IndexedItemKey(PostIdKey, feedItems),
                    contentType = IndexedItemContentType(feedItems),
                ) { index ->
                    FeedPostListItem(
                        feedItems, visibleGames, selectedFeedTab, games, steamRankedGames, onFeedLike, onFeedShare, onPostClick,
                    )(this, index)
                }
            }
        }
    }
}

@Composable
internal fun SynosGameDetailScreen(
    game: GameLibraryItem,
    post: FeedLibraryItem,
    comments: List<CloudGameV1Client.FeedComment>,
    commentDraft: MutableState<String>,
    commentError: String,
    canComment: Boolean,
    hasMoreComments: Boolean,
    isMenuVisible: MutableState<Boolean>,
    bitrateMbps: Int,
    onBack: () -> Unit,
    onLaunchClick: () -> Unit,
    onBitrateClick: () -> Unit,
    onSelectNodeClick: () -> Unit,
    onLoadMoreComments: () -> Unit,
    onPostComment: () -> Unit,
    onLike: () -> Unit,
    onShare: () -> Unit,
    onReport: () -> Unit,
    onBlockConfirmed: () -> Unit,
) {
    // Local to the detail screen, so the confirmation goes away with the screen.
    var showBlockConfirmation by remember { mutableStateOf(false) }
    Box(modifier = Modifier.fillMaxSize().background(Color.White)) {
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            // The header item object is built with the shared menu flag and invoked in the item's
            // scope.
            item { GameDetailHeaderItemContent(game, post, onBack, isMenuVisible).run { invoke() } }
            item { SynosGameDetailItemContent(game, post, onLaunchClick, bitrateMbps, onBitrateClick, onSelectNodeClick) }
            item {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    TextButton(onClick = onLike) { Text(text = "${stringResource(R.string.cloud_game_feed_like)} ${post.likeCount}") }
                    TextButton(onClick = onShare) { Text(text = stringResource(R.string.cloud_game_feed_share)) }
                }
            }
            item {
                Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
                    Text(
                        text = stringResource(R.string.cloud_game_feed_comments, post.commentCount),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    // The field and send button are hidden for posts that cannot take comments.
                    // Errors below still show.
                    if (canComment) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            OutlinedTextField(
                                value = commentDraft.value,
                                onValueChange = { commentDraft.value = it },
                                modifier = Modifier.weight(1f),
                                placeholder = { Text(text = stringResource(R.string.cloud_game_feed_comment_hint)) },
                                singleLine = true,
                            )
                            // Send stays disabled for blank drafts; the route trims the draft
                            // again before posting.
                            TextButton(onClick = onPostComment, enabled = commentDraft.value.isNotBlank()) {
                                Text(text = stringResource(R.string.cloud_game_feed_comment_send))
                            }
                        }
                    }
                    if (commentError.isNotEmpty()) {
                        Text(text = commentError, fontSize = 12.sp, color = Color(0xFF5C6670))
                    }
                }
            }
            // Comments are keyed by id, so each comment keeps its item when newer ones are added
            // above it.
            items(comments, key = { it.id }) { comment ->
                Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
                    Row(horizontalArrangement = Arrangement.SpaceBetween, modifier = Modifier.fillMaxWidth()) {
                        Text(text = comment.authorName, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                        // Shows only the text before the first 'T', the date of an ISO timestamp.
                        // A value with no 'T' shows whole.
                        Text(text = comment.createdAt.substringBefore('T'), fontSize = 11.sp, color = Color(0xFF808080))
                    }
                    Text(text = comment.body, fontSize = 14.sp, color = Color(0xFF101014))
                }
            }
            // The more button appears only while the last comment page came with a cursor.
            if (hasMoreComments) {
                item {
                    TextButton(onClick = onLoadMoreComments, modifier = Modifier.fillMaxWidth()) {
                        Text(text = stringResource(R.string.cloud_game_feed_comments_more))
                    }
                }
            }
        }
        // Drawn over the list in the same Box. Choosing block closes the menu and asks for
        // confirmation first.
        PostDetailMenuOverlay(
            visible = isMenuVisible.value,
            onDismiss = { isMenuVisible.value = false },
            onReport = onReport,
            onBlock = {
                isMenuVisible.value = false
                showBlockConfirmation = true
            },
        )
    }
    if (showBlockConfirmation) {
        BlockConfirmationDialog(
            userName = post.gameName.ifEmpty { game.name },
            onConfirm = {
                showBlockConfirmation = false
                onBlockConfirmed()
            },
            onDismiss = { showBlockConfirmation = false },
        )
    }
}
