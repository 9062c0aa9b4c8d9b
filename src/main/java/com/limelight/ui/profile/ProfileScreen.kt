/*
 * Shows the signed-in user's profile screen and keeps a small per-account cache of it so the
 * screen can open without waiting on the network. ProfileRoute owns a ProfileState and fills it in
 * a LaunchedEffect: it shows cached content first and then refreshes, or shows Loading and then
 * Content or Error. ProfileScreen only renders that state, using scroll position and measured
 * heights to fade the top bar and pin the tab row. The cache lives in SharedPreferences as JSON
 * tagged with the current access token, and it is read back only while that token is unchanged.
 * The helpers at the end of the file map backend models to UI models and launch share, link and
 * clipboard actions.
 */
package com.limelight.ui.profile

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.android.xcompute.synos.core.designsystem.components.dialog.CommonDialog
import com.android.xcompute.synos.core.designsystem.components.image.NetworkImage
import com.android.xcompute.synos.core.model.profile.UserProfile
import com.android.xcompute.synos.feature.profile.ProfileTab
import com.android.xcompute.synos.feature.profile.components.ProfileHeader
import com.android.xcompute.synos.feature.profile.components.ProfileTabRow
import com.android.xcompute.synos.feature.profile.components.ProfileTopBar
import com.android.xcompute.synos.feature.subscription.membercenter.MembershipEntryCard
import com.limelight.LimeLog
import com.limelight.R
import com.limelight.analytics.SynosAnalytics
import com.limelight.backend.CentralControlClient
import com.limelight.backend.CloudGameV1Client
import com.limelight.ui.designsystem.CloudGameErrorView
import com.limelight.ui.designsystem.CloudGameLoadingView
import com.limelight.ui.designsystem.CloudGamePrimaryButton
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext
import org.json.JSONObject

private val FutureWhite = Color(0xFFFFFFFF)

private val EmberRealmBlack = Color(0xFF101014)

private val BlastFlameVioletPurple = Color(0xFF7B47FF)

private val ColorEmptyText = Color(0xFF8D8A95)

private val ProfileCoverGradient = Brush.verticalGradient(
    colors = listOf(
        Color(0x00101014),
        Color(0xCC101014),
        EmberRealmBlack
    )
)

@Composable
fun ProfileRoute(
    onBack: () -> Unit,
    onSavesClick: () -> Unit,
    onTopUpClick: () -> Unit,
    onMemberCenterClick: () -> Unit,
    onSettingsClick: () -> Unit = {},
    onGameClick: (Long) -> Unit = {},
    modifier: Modifier = Modifier,
    client: CloudGameV1Client = remember { CloudGameV1Client.quickClient() }
) {
    val context = LocalContext.current
    // Keyed on context, so the SharedPreferences read and JSON parse happen once per context
    // rather than on every recomposition.
    val cachedState = remember(context) { readCachedProfileState(context) }
    // Bumped only by onRetry. Zero means the first load, where cached data may be shown; any
    // higher value forces a full load with a visible Loading state.
    val reloadKey = remember { mutableIntStateOf(0) }
    val profileState = remember {
        // Starting from the cache lets the first frame show content instead of a spinner when a
        // matching cache entry exists.
        mutableStateOf<ProfileState>(cachedState ?: ProfileState.Loading)
    }

    // Restarts whenever reloadKey or client changes. The coroutine of the earlier run is
    // cancelled, which is why both branches rethrow CancellationException.
    LaunchedEffect(reloadKey.intValue, client) {
        val cached = if (reloadKey.intValue == 0) {
            // Content that is already on screen is preferred over reading the cache again. After a
            // retry this is skipped, so a failed cached view cannot stop a full reload.
            profileState.value as? ProfileState.Content
                ?: readCachedProfileState(context)
        } else {
            null
        }
        if (cached != null) {
            // Publishes the cached content before refreshing it, so a slow network only delays the
            // update and never blanks the screen.
            profileState.value = cached
            try {
                val recentGameIds = readCachedRecentGameIds(context)
                val content = loadProfileContent(client, cached, recentGameIds)
                // The cache is written before the state is published, so a later open sees the
                // same data the user just saw.
                writeCachedProfileState(context, content)
                profileState.value = content
            } catch (cancelled: CancellationException) {
                // Inside a coroutine this is the coroutine cancellation type. Swallowing it in the
                // Exception branch below would let a cancelled run keep writing state after a
                // newer run has started.
                throw cancelled
            } catch (e: Exception) {
                // Keep showing the cached profile
                LimeLog.warning("[ProfileRoute] cached profile refresh failed: ${e.message}")
            }
        } else {
            // No usable cache exists, either on the first run or after a retry, so the user sees
            // Loading and any failure becomes an Error screen instead of a log line.
            profileState.value = ProfileState.Loading
            try {
                val recentGameIds = readCachedRecentGameIds(context)
                val content = loadProfileContent(client, null, recentGameIds)
                writeCachedProfileState(context, content)
                profileState.value = content
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (e: Exception) {
                // Exceptions without a message still produce readable text through the localized
                // generic failure string.
                profileState.value = ProfileState.Error(
                    e.message ?: context.getString(R.string.cloud_game_profile_load_failed)
                )
            }
        }
    }

    // Keyed on Unit, so the screen view is reported once each time this route enters composition
    // and not on every reload.
    LaunchedEffect(Unit) {
        SynosAnalytics.screen("profile_main", "ProfileRoute")
    }

    ProfileScreen(
        state = profileState.value,
        onBack = onBack,
        onSavesClick = onSavesClick,
        onTopUpClick = onTopUpClick,
        onMemberCenterClick = onMemberCenterClick,
        onSettingsClick = onSettingsClick,
        onGameClick = onGameClick,
        onRetry = { reloadKey.intValue += 1 },
        onLogoutClick = {
            CentralControlClient.clearAccessToken()
            context.getSharedPreferences("central_control_auth", Context.MODE_PRIVATE)
                .edit()
                .remove("access_token")
                .apply()
        },
        modifier = modifier
    )
}

@Composable
internal fun ProfileScreen(
    state: ProfileState,
    onBack: () -> Unit,
    onSavesClick: () -> Unit,
    onTopUpClick: () -> Unit,
    onMemberCenterClick: () -> Unit = {},
    onSettingsClick: () -> Unit = {},
    onGameClick: (Long) -> Unit = {},
    onRetry: () -> Unit,
    @Suppress("UNUSED_PARAMETER") onLogoutClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // Tab and dialog state live here rather than in ProfileState, so a refresh that replaces the
    // content keeps the selected tab and any open dialog.
    val selectedTab = remember { mutableStateOf(ProfileTab.Liked) }
    val pendingActionDialog = remember { mutableStateOf<ProfileActionDialog?>(null) }
    val listState = rememberLazyListState()
    val density = LocalDensity.current
    // 1f means "not measured yet"
    val heroHeightState = remember { mutableFloatStateOf(1f) }
    val heroHeightPx by heroHeightState
    val topBarHeightState = remember { mutableFloatStateOf(1f) }
    val topBarHeightPx by topBarHeightState
    // The tabs pin once the hero has scrolled under the top bar. With a 600px hero and a 150px top
    // bar, this happens at a scroll offset of 450px or as soon as the first item has scrolled
    // away.
    val showStickyTabs by remember {
        derivedStateOf {
            heroHeightPx != 1f && topBarHeightPx != 1f && (
                listState.firstVisibleItemIndex > 0 ||
                    listState.firstVisibleItemScrollOffset >= (heroHeightPx - topBarHeightPx)
                )
        }
    }
    // Fades the top bar in over the same range the sticky tabs use. With a 600px hero and a 150px
    // top bar, an offset of 225px gives 225 / 450 = 0.5.
    val toolbarAlpha by remember {
        derivedStateOf {
            if (heroHeightPx == 1f || topBarHeightPx == 1f) {
                0f
            } else if (listState.firstVisibleItemIndex > 0) {
                1f
            } else {
                // The floor of 1f prevents a division by zero or a negative range when the top bar
                // is as tall as the hero or taller.
                val scrollRange = (heroHeightPx - topBarHeightPx).coerceAtLeast(1f)
                (listState.firstVisibleItemScrollOffset / scrollRange).coerceIn(0f, 1f)
            }
        }
    }
    // Has no unmeasured check. With a 600px hero the small avatar appears after 300px of scroll;
    // before measurement it appears after just over 0.5px.
    val showTopBarAvatar by remember {
        derivedStateOf {
            listState.firstVisibleItemIndex > 0 ||
                listState.firstVisibleItemScrollOffset > heroHeightPx * 0.5f
        }
    }
    Surface(
        modifier = modifier.fillMaxSize(),
        color = FutureWhite
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(FutureWhite)
        ) {
            when (state) {
                ProfileState.Loading -> {
                    CloudGameLoadingView(
                        text = stringResource(R.string.cloud_game_profile_loading),
                        modifier = Modifier.fillMaxSize()
                    )
                }

                is ProfileState.Error -> {
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(24.dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.Start
                    ) {
                        CloudGameErrorView(
                            title = stringResource(R.string.cloud_game_profile_error_title),
                            message = state.message
                        )
                        Spacer(modifier = Modifier.height(16.dp))
                        CloudGamePrimaryButton(
                            text = stringResource(R.string.cloud_game_retry),
                            onClick = onRetry,
                            modifier = Modifier.fillMaxWidth()
                        )
                    }
                }

                is ProfileState.Content -> {
                    // Keyed on the five fields it reads, so the header model is rebuilt only when
                    // one of them changes and not on every scroll frame.
                    val uiProfile = remember(
                        state.profile,
                        state.balance,
                        state.subscription,
                        state.likedGames,
                        state.recentGames
                    ) {
                        toSynosUserProfile(
                            state.profile,
                            state.balance,
                            state.subscription,
                            state.likedGames.size,
                            state.recentGames.size
                        )
                    }
                    // Strings are resolved here because stringResource is composable and cannot be
                    // called inside ProfileListContent's click lambdas.
                    val inviteText = stringResource(R.string.profile_action_invite)
                    val noSharingAppText = stringResource(R.string.profile_no_sharing_app)
                    val qGroupTitle = stringResource(R.string.profile_q_group_title)
                    // Formatted with the same number literal that copyQGroupNumber copies and
                    // openQGroup's URI carries, so all three must be changed together.
                    val qGroupMessage = stringResource(
                        R.string.profile_q_group_unavailable,
                        "123456789"
                    )
                    // heroHeightState is handed over as the mutable state itself, so whatever the
                    // list content stores in it drives the derived scroll values above.
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        state = listState,
                        content = ProfileListContent(
                            state = state,
                            headerHeightPx = heroHeightState,
                            synosUser = uiProfile,
                            onTopUpClick = onTopUpClick,
                            onSavesClick = onSavesClick,
                            context = context,
                            inviteDialogTitle = inviteText,
                            noSharingAppMessage = noSharingAppText,
                            actionDialog = pendingActionDialog,
                            qGroupDialogTitle = qGroupTitle,
                            qGroupUnavailableMessage = qGroupMessage,
                            onMemberCenterClick = onMemberCenterClick,
                            currentTab = selectedTab,
                            onGameClick = onGameClick,
                        ),
                    )

                    if (showStickyTabs) {
                        // Padded down by the measured top bar height so it sits directly below the
                        // bar. zIndex 2 draws it above the scrolling list.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(top = with(density) { topBarHeightPx.toDp() })
                                .zIndex(2f)
                                .background(EmberRealmBlack)
                        ) {
                            ProfileTabRow(
                                currentTab = selectedTab.value,
                                onTabSelected = ProfileTabSelectedAction(selectedTab)
                            )
                        }
                    }

                    // Sits after the list in the Box, so it is drawn on top. onSizeChanged reports
                    // its measured size through TopBarHeightUpdater, which is given
                    // topBarHeightState.
                    Box(modifier = Modifier.onSizeChanged(TopBarHeightUpdater(topBarHeightState))) {
                        ProfileTopBar(
                            profile = uiProfile,
                            backgroundAlpha = toolbarAlpha,
                            showSmallAvatar = showTopBarAvatar,
                            onBack = onBack,
                            onSetting = onSettingsClick,
                            onEdit = NoOpAction
                        )
                    }

                    // A non-null value means a dialog is open. Both the outside-dismiss and the
                    // confirm handlers are built on the same state holder.
                    pendingActionDialog.value?.let { dialog ->
                        CommonDialog(
                            show = true,
                            title = dialog.title,
                            message = dialog.message,
                            iconType = dialog.iconType,
                            confirmText = dialog.confirmText,
                            showDismissButton = false,
                            onDismiss = DismissActionDialog(pendingActionDialog),
                            onConfirm = DismissActionDialogFromButton(pendingActionDialog)
                        )
                    }
                }
            }
        }
    }
}

@Composable
internal fun SynosProfileGameRow(
    games: List<ProfileGameUiModel>,
    showLikeCount: Boolean,
    onGameClick: (Long) -> Unit,
    modifier: Modifier = Modifier
) {
    // Each card takes weight 1, so N cards split the row width equally after the 12dp gaps between
    // them.
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top
    ) {
        games.forEach { game ->
            SynosProfileGameCard(
                game = game,
                showLikeCount = showLikeCount,
                onClick = { onGameClick(game.id) },
                modifier = Modifier.weight(1f)
            )
        }
        // Keep a single card at half width
        if (games.size == 1) {
            // A filler of equal weight takes the other half, so a lone card matches the width of
            // cards in a full row instead of stretching.
            Spacer(modifier = Modifier.weight(1f))
        }
    }
}

@Composable
private fun SynosProfileGameCard(
    game: ProfileGameUiModel,
    showLikeCount: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val cardShape = RoundedCornerShape(6.dp)
    // The 1dp border and the click target share one 6dp rounded shape, so the ripple and the
    // outline follow the same corners.
    Surface(
        modifier = modifier
            .border(width = 1.dp, color = Color(0xFFE8E5ED), shape = cardShape)
            .clickable(onClick = onClick),
        shape = cardShape,
        color = FutureWhite,
        shadowElevation = 1.dp
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1.6f)
                    .background(Color(0xFF30303A)),
                contentAlignment = Alignment.TopStart
            ) {
                // The cover is preferred and the hero image is the fallback. When both are empty,
                // the first two letters of the name are shown instead, so a game named "halo"
                // shows "HA".
                val imageUrl = game.coverUrl.ifEmpty { game.heroUrl }
                if (imageUrl.isNotEmpty()) {
                    NetworkImage(
                        imageUrl = imageUrl,
                        contentDescription = game.name,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.fillMaxSize(),
                        placeholderResId = R.drawable.caiji_game_cover_placeholder
                    )
                } else {
                    Text(
                        text = game.name.take(2).uppercase(Locale.getDefault()),
                        modifier = Modifier.align(Alignment.Center),
                        color = FutureWhite,
                        fontSize = 24.sp,
                        fontWeight = FontWeight.ExtraBold
                    )
                }
            }
            Text(
                text = game.name,
                modifier = Modifier.padding(
                    start = 10.dp,
                    top = 9.dp,
                    end = 10.dp,
                    bottom = if (showLikeCount) 4.dp else 9.dp
                ),
                color = Color(0xFF171421),
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            if (showLikeCount) {
                Row(
                    modifier = Modifier.padding(
                        start = 10.dp,
                        top = 0.dp,
                        end = 10.dp,
                        bottom = 9.dp
                    ),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    Icon(
                        imageVector = ImageVector.vectorResource(R.drawable.synos_ic_like_activation),
                        contentDescription = null,
                        modifier = Modifier.size(14.dp),
                        tint = BlastFlameVioletPurple
                    )
                    Text(
                        text = stringResource(R.string.profile_game_likes, game.likeCount),
                        color = ColorEmptyText,
                        fontSize = 11.sp,
                        maxLines = 1
                    )
                }
            }
        }
    }
}

@Composable
internal fun SynosProfileGamesEmptyState(
    tab: ProfileTab,
    modifier: Modifier = Modifier
) {
    // Each when used as a value must cover every ProfileTab case, so adding a tab breaks the build
    // here until it has empty-state texts.
    val title = when (tab) {
        ProfileTab.Liked -> stringResource(R.string.profile_empty_liked_title)
        ProfileTab.RecentlyPlayed -> stringResource(R.string.profile_empty_recent_title)
    }
    val description = when (tab) {
        ProfileTab.Liked -> stringResource(R.string.profile_empty_liked_description)
        ProfileTab.RecentlyPlayed -> stringResource(R.string.profile_empty_recent_description)
    }
    Column(
        modifier = modifier.padding(horizontal = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = painterResource(R.drawable.synos_ic_profile_empty),
            contentDescription = null,
            modifier = Modifier.size(88.dp)
        )
        Spacer(modifier = Modifier.height(16.dp))
        Text(
            text = title,
            color = EmberRealmBlack,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
        Spacer(modifier = Modifier.height(4.dp))
        Text(
            text = description,
            color = ColorEmptyText,
            fontSize = 12.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center
        )
    }
}

@Composable
internal fun SynosMemberCenterEntry(
    onClick: () -> Unit,
    subscription: SubscriptionUiModel,
    modifier: Modifier = Modifier
) {
    // Passes the subscription fields through unchanged and adds the 20dp side padding used by the
    // other profile sections.
    MembershipEntryCard(
        subscriptionTierCode = subscription.subscriptionTierCode,
        subscriptionExpiryTime = subscription.expiryTime,
        isActive = subscription.active,
        onClick = onClick,
        modifier = modifier.padding(horizontal = 20.dp)
    )
}

private fun toSynosUserProfile(
    profile: ProfileUiModel,
    balance: BalanceUiModel,
    subscription: SubscriptionUiModel,
    likedCount: Int,
    recentCount: Int
): UserProfile {
    // Falls back from nickname to email to the literal "User", so a profile with an empty nickname
    // and a filled email shows the email.
    val nickname = profile.nickname.ifEmpty { profile.email.ifEmpty { "User" } }
    // Only an active subscription with a tier code is shown
    val memberTierCode = subscription.subscriptionTierCode
        .takeIf { subscription.active && it.isNotBlank() }
    // id and posts are fixed at 0 and there is no gift balance, so the total equals balanceCents.
    // frozenCents is not part of this profile. The header's play and like counts show the two
    // game lists.
    return UserProfile(
        id = 0L,
        username = nickname,
        avatarUrl = profile.avatarUrl,
        postCount = 0,
        playCount = recentCount,
        receivedLikes = likedCount,
        freeBalance = 0L,
        paidBalance = balance.balanceCents,
        totalBalance = balance.balanceCents,
        subscriptionTierCode = memberTierCode
    )
}

/**
 * A field-for-field copy that keeps the screen and the cache independent of the backend's Profile
 * type.
 */
internal fun CloudGameV1Client.Profile.toUiModel(): ProfileUiModel {
    return ProfileUiModel(
        nickname = nickname,
        avatarUrl = avatarUrl,
        email = email,
        language = language,
        region = region
    )
}

/**
 * Keeps frozenCents and currency even though the header model uses only balanceCents, so the cache
 * round-trip stays complete.
 */
internal fun CloudGameV1Client.PaymentBalance.toUiModel(): BalanceUiModel {
    return BalanceUiModel(
        balanceCents = balanceCents,
        frozenCents = frozenCents,
        currency = currency
    )
}

internal fun CloudGameV1Client.PaymentSubscriptionStatus.toUiModel(): SubscriptionUiModel {
    return SubscriptionUiModel(
        active = active,
        subscriptionTierCode = subscriptionTierCode,
        expiryTime = expiryTime
    )
}

/**
 * Uses the same zero balance and CNY currency that readCachedProfileState applies when the cached
 * balance object is missing.
 */
internal fun defaultBalanceUiModel(): BalanceUiModel {
    return BalanceUiModel(
        balanceCents = 0L,
        frozenCents = 0L,
        currency = "CNY"
    )
}

/**
 * Inactive with empty strings, which toSynosUserProfile turns into a null tier code, so no
 * membership badge is shown.
 */
internal fun defaultSubscriptionUiModel(): SubscriptionUiModel {
    return SubscriptionUiModel(
        active = false,
        subscriptionTierCode = "",
        expiryTime = ""
    )
}

/**
 * Every request runs at once on the IO dispatcher. supervisorScope keeps one failed async from
 * cancelling the others. Without earlier content the profile call has no fallback, so its
 * exception comes out of await and fails the whole load; the other calls fall back instead. Liked
 * and recent games are joined from the catalogue and the liked feed (ProfileContentLoader).
 */
private suspend fun loadProfileContent(
    client: CloudGameV1Client,
    previous: ProfileState.Content?,
    recentGameIds: List<Long>
): ProfileState.Content = withContext(Dispatchers.IO) {
    supervisorScope {
        // The named arguments select the overload that takes fallback; this private one takes
        // previous and only adds the dispatcher and the supervisor scope.
        loadProfileContent(fallback = previous, recentGameIds = recentGameIds, client = client)
    }
}

/**
 * likeCount defaults to the game's own count but can be supplied by the caller. Any negative value
 * is clamped to 0, and an empty name falls back to gameCode.
 */
internal fun CloudGameV1Client.Game.toProfileGameUiModel(
    likeCount: Int = this.likeCount
): ProfileGameUiModel {
    return ProfileGameUiModel(
        id = id,
        name = name.ifEmpty { gameCode },
        coverUrl = coverUrl,
        heroUrl = heroUrl,
        likeCount = likeCount.coerceAtLeast(0)
    )
}

private fun readCachedProfileState(context: Context): ProfileState.Content? {
    val sharedPreferences = context.getSharedPreferences("synos_profile_cache", Context.MODE_PRIVATE)
    // Returns null when no payload has been stored, which makes ProfileRoute take the Loading
    // path.
    val payload = sharedPreferences.getString("profile_cache_payload", null) ?: return null
    return try {
        val root = JSONObject(payload)
        // The cache belongs to the account that wrote it
        val currentToken = currentAccessToken(context)
        // An entry written under a different token is ignored, so after an account switch the
        // previous account's profile is never shown. The comparison uses plain strings, so two
        // empty tokens also match.
        if (root.optString("access_token") != currentToken) {
            return null
        }
        // A payload without a profile object is treated as no cache. Missing balance or
        // subscription objects fall back to the same values as the default UI models.
        val profileJson = root.optJSONObject("profile") ?: return null
        val balanceJson = root.optJSONObject("balance")
        val subscriptionJson = root.optJSONObject("subscription")
        ProfileState.Content(
            profile = ProfileUiModel(
                nickname = profileJson.optString("nickname"),
                avatarUrl = profileJson.optString("avatar_url"),
                email = profileJson.optString("email"),
                language = profileJson.optString("language", "en"),
                region = profileJson.optString("region", "US")
            ),
            balance = BalanceUiModel(
                balanceCents = balanceJson?.optLong("balance_cents", 0L) ?: 0L,
                frozenCents = balanceJson?.optLong("frozen_cents", 0L) ?: 0L,
                currency = balanceJson?.optString("currency", "CNY") ?: "CNY"
            ),
            subscription = SubscriptionUiModel(
                active = subscriptionJson?.optBoolean("active", false) ?: false,
                subscriptionTierCode = subscriptionJson?.optString("subscription_tier_code").orEmpty(),
                expiryTime = subscriptionJson?.optString("expiry_time").orEmpty()
            )
        )
    } catch (e: Exception) {
        // Malformed JSON is logged and treated as no cache, so a corrupt entry costs one network
        // load and never crashes the screen.
        LimeLog.warning("[ProfileRoute] failed to read profile cache: ${e.message}")
        null
    }
}

private fun writeCachedProfileState(context: Context, content: ProfileState.Content) {
    try {
        // The payload holds only the token, profile, balance and subscription. It has no game
        // lists, so those always come from the refresh.
        val root = JSONObject()
            .put("access_token", currentAccessToken(context))
            .put(
                "profile",
                JSONObject()
                    .put("nickname", content.profile.nickname)
                    .put("avatar_url", content.profile.avatarUrl)
                    .put("email", content.profile.email)
                    .put("language", content.profile.language)
                    .put("region", content.profile.region)
            )
            .put(
                "balance",
                JSONObject()
                    .put("balance_cents", content.balance.balanceCents)
                    .put("frozen_cents", content.balance.frozenCents)
                    .put("currency", content.balance.currency)
            )
            .put(
                "subscription",
                JSONObject()
                    .put("active", content.subscription.active)
                    .put("subscription_tier_code", content.subscription.subscriptionTierCode)
                    .put("expiry_time", content.subscription.expiryTime)
            )
        // apply writes in the background and returns at once. A read right after this call still
        // sees the new value through the same SharedPreferences instance.
        context.getSharedPreferences("synos_profile_cache", Context.MODE_PRIVATE)
            .edit()
            .putString("profile_cache_payload", root.toString())
            .apply()
    } catch (e: Exception) {
        // A failed cache write is logged only; the fresh content is still published by the caller.
        LimeLog.warning("[ProfileRoute] failed to write profile cache: ${e.message}")
    }
}

private fun readCachedRecentGameIds(context: Context): List<Long> {
    // These ids come from the home screen's cache. They are used only when that cache was written
    // under the current token; otherwise the list is empty.
    val sharedPreferences = context.getSharedPreferences("synos_home_cache", Context.MODE_PRIVATE)
    val currentToken = currentAccessToken(context)
    if (sharedPreferences.getString("access_token", "") != currentToken) {
        return emptyList()
    }
    // Parses a comma list, drops blanks, non-numbers, zero and negative values, removes duplicates
    // and keeps the first four. For "12, 0, x,12,7,9,3" the result is [12, 7, 9, 3].
    return sharedPreferences.getString("recent_game_ids", "")
        .orEmpty()
        .split(',')
        .mapNotNull { it.trim().toLongOrNull() }
        .filter { it > 0L }
        .distinct()
        .take(4)
}

/**
 * Returns an empty string when no token is stored. The cache readers and the writer compare
 * against this value to decide which account owns an entry.
 */
private fun currentAccessToken(context: Context): String {
    return context.getSharedPreferences("central_control_auth", Context.MODE_PRIVATE)
        .getString("access_token", "")
        .orEmpty()
}

internal suspend fun <T> loadProfileOptional(
    section: String,
    fallback: T,
    block: suspend () -> T
): T {
    // Turns a failure in one section into its fallback value plus a warning naming the section, so
    // one failed optional request cannot fail the whole profile.
    return try {
        block()
    } catch (cancellation: CancellationException) {
        // Cancellation must still propagate, or a cancelled load would carry on with fallback
        // data.
        throw cancellation
    } catch (e: Exception) {
        LimeLog.warning("[ProfileRoute] optional profile request failed: $section, ${e.message}")
        fallback
    }
}

internal fun shareProfileInvite(context: Context, nickname: String, onFailure: () -> Unit) {
    // A blank nickname is replaced by the localized default name before it is put into the share
    // text.
    val shareText = context.getString(
        R.string.profile_invite_share_text,
        nickname.ifBlank { context.getString(R.string.profile_default_nickname) }
    )
    val intent = Intent(Intent.ACTION_SEND)
        .setType("text/plain")
        .putExtra(Intent.EXTRA_TEXT, shareText)
    // The chooser lets the user pick a target app. When the launch throws, onFailure runs, and the
    // caller can use it to show the no-sharing-app message.
    val chooser = Intent.createChooser(intent, context.getString(R.string.invite))
    startActivitySafely(context, chooser, onFailure)
}

internal fun openQGroup(context: Context, onFailure: () -> Unit) {
    // The link carries the same number that copyQGroupNumber copies. If no installed app handles
    // the scheme, startActivity throws and onFailure runs.
    val qqIntent = Intent(
        Intent.ACTION_VIEW,
        Uri.parse("mqqapi://card/show_pslcard?src_type=internal&version=1&uin=123456789&card_type=group&source=qrcode")
    )
    startActivitySafely(context, qqIntent, onFailure)
}

internal fun copyQGroupNumber(context: Context) {
    // Replaces the current clip. Its label comes from the group title string and its text is the
    // group number.
    val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboardManager.setPrimaryClip(
        ClipData.newPlainText(
            context.getString(R.string.profile_q_group_title),
            "123456789"
        )
    )
}

private fun startActivitySafely(context: Context, intent: Intent, onFailure: () -> Unit) {
    // Every exception thrown while launching, such as no activity handling the intent, is passed
    // to onFailure instead of crashing the screen.
    try {
        context.startActivity(intent)
    } catch (_: Exception) {
        onFailure()
    }
}
