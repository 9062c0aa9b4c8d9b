/*
 * The home library screen's sections: a banner pager with page dots, a recent games row, a
 * trending topics row, the feed tab row and the launch controls. Each list section draws nothing
 * when its list is empty. The recent and trending sections show a "more" link only when the caller
 * passes its own callback instead of the default no-op object, which they detect by identity.
 * Banner clicks open a loaded game directly and hand any other banner to the caller.
 */
package com.limelight.ui.library

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.android.xcompute.synos.core.designsystem.components.image.NetworkImage
import com.android.xcompute.synos.core.designsystem.themes.homeBackground
import com.limelight.R

/**
 * A getter, so each read returns homeBackground's current value rather than one captured at
 * start-up.
 */
internal val SynosHomeBackground: Color get() = homeBackground

/**
 * A banner whose target is a game already loaded opens it at once; other game targets are
 * fetched by the caller.
 */
@Composable
internal fun SynosHomeBanner(
    banners: List<HomeBannerItem>,
    games: List<GameLibraryItem>,
    onGameClick: (GameLibraryItem) -> Unit,
    onBannerClick: (HomeBannerItem) -> Unit,
    modifier: Modifier = Modifier,
) {
    // With no banners nothing is laid out at all, not even the dots.
    if (banners.isEmpty()) return
    // The page count is given as a lambda, so the pager follows the list's current size.
    val pagerState = rememberPagerState { banners.size }
    // The banner target is compared with each loaded game's gameCode, and the first match goes to
    // onGameClick. onBannerClick gets the banner only when nothing matches, since onGameClick
    // returns Unit and never triggers the elvis.
    val openBanner: (HomeBannerItem) -> Unit = { banner ->
        games.firstOrNull { it.gameCode == banner.target }?.let(onGameClick) ?: onBannerClick(banner)
    }
    Column(modifier = modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        // An aspect ratio of 2 makes each page half as tall as it is wide; for example, 360dp wide
        // gives 180dp tall.
        HorizontalPager(state = pagerState, modifier = Modifier.fillMaxWidth().aspectRatio(2f)) { page ->
            val banner = banners[page]
            val onClick = SynosHomeBannerClick(banner, openBanner)
            Column(modifier = Modifier.fillMaxSize().clickable(onClick = onClick)) {
                SynosHomeBannerImage(banner)
            }
        }
        Spacer(Modifier.height(6.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            // There is one 6dp dot per banner. The dot at pagerState.currentPage is solid black
            // and the others are black at 20% alpha, so the dots follow swipes.
            repeat(banners.size) { index ->
                val selected = index == pagerState.currentPage
                Box(
                    Modifier
                        .size(6.dp)
                        .clip(CircleShape)
                        .background(if (selected) Color.Black else Color.Black.copy(alpha = 0.2f)),
                )
            }
        }
    }
}

/**
 * The title sits at the left and the "more" link at the far right through SpaceBetween. With a
 * null callback the row holds only the title.
 */
@Composable
private fun SectionTitle(title: String, onMoreClick: (() -> Unit)?) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 15.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(text = title, fontSize = 16.sp, fontWeight = FontWeight.Bold, color = Color(0xFF101014))
        if (onMoreClick != null) {
            Text(
                text = stringResource(R.string.more),
                fontSize = 12.sp,
                color = Color.Black.copy(alpha = 0.6f),
                modifier = Modifier.clickable(onClick = onMoreClick),
            )
        }
    }
}

@Composable
internal fun SynosRecentGamesSection(
    recentGames: List<GameLibraryItem>,
    onGameClick: (GameLibraryItem) -> Unit,
    modifier: Modifier = Modifier,
    onMoreClick: () -> Unit = RecentGamesSectionNoOp,
) {
    if (recentGames.isEmpty()) return
    Column(modifier = modifier.fillMaxWidth()) {
        // The default callback maps to null here, which hides the link. Any other lambda shows it,
        // even one that does nothing.
        SectionTitle(stringResource(R.string.cloud_game_recently_played), onMoreClick.takeIf { it !== RecentGamesSectionNoOp })
        LazyRow(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            contentPadding = PaddingValues(horizontal = 15.dp),
        ) {
            // Game ids serve as item keys, so each id must appear once in recentGames; LazyRow
            // rejects duplicate keys.
            items(recentGames, key = { it.id }) { game ->
                Column(modifier = Modifier.width(96.dp).clickable { onGameClick(game) }) {
                    // The cover falls back to the hero image when empty, and the placeholder
                    // drawable is passed along. The 96dp column with a 1:1 ratio makes a 96dp
                    // square.
                    NetworkImage(
                        game.coverUrl.ifEmpty { game.heroUrl },
                        game.name,
                        ContentScale.Crop,
                        Modifier.fillMaxWidth().aspectRatio(1f).clip(RoundedCornerShape(4.dp)),
                        R.drawable.caiji_game_cover_placeholder,
                    )
                    Text(
                        text = game.name,
                        fontSize = 12.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        color = Color(0xFF101014),
                    )
                }
            }
        }
    }
}

@Composable
internal fun SynosTrendingSection(
    topics: List<TopicLibraryItem>,
    onTopicClick: (TopicLibraryItem) -> Unit,
    modifier: Modifier = Modifier,
    onMoreClick: () -> Unit = TrendingSectionNoOp,
) {
    if (topics.isEmpty()) return
    Column(modifier = modifier.fillMaxWidth()) {
        // This uses the same identity test as the recent games section, here against
        // TrendingSectionNoOp.
        SectionTitle(stringResource(R.string.home_trending_topics), onMoreClick.takeIf { it !== TrendingSectionNoOp })
        LazyRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            contentPadding = PaddingValues(horizontal = 15.dp),
        ) {
            // Topic ids key the items and must be unique. Each chip shows the name after a '#', so
            // "RPG" reads "#RPG".
            items(topics, key = { it.id }) { topic ->
                Text(
                    text = "#${topic.name}",
                    modifier = Modifier
                        .clip(RoundedCornerShape(4.dp))
                        .background(Color.White)
                        .clickable { onTopicClick(topic) }
                        .padding(horizontal = 10.dp, vertical = 6.dp),
                    fontSize = 13.sp,
                    color = Color(0xFF6126C0),
                )
            }
        }
    }
}

@Composable
internal fun SynosFeedPostTabRow(
    selectedTab: FeedTab,
    onTabSelected: (FeedTab) -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth().background(SynosHomeBackground).padding(horizontal = 15.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(18.dp),
    ) {
        // There is one tab per FeedTab entry, in declaration order. The when over the enum must be
        // exhaustive, so a new entry won't compile until it gets a label.
        FeedTab.entries.forEach { tab ->
            val selected = tab == selectedTab
            // The selected tab is 16sp, bold and fully dark; the others are 14sp, medium weight
            // and at half alpha.
            Text(
                text = stringResource(
                    when (tab) {
                        FeedTab.RecentlyUpdated -> R.string.feed_tab_recently_updated
                        FeedTab.Top100 -> R.string.feed_tab_top_100
                        FeedTab.SteamRanking -> R.string.feed_tab_steam_ranking
                    },
                ),
                modifier = Modifier.clickable { onTabSelected(tab) },
                fontSize = if (selected) 16.sp else 14.sp,
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
                color = if (selected) Color(0xFF101014) else Color.Black.copy(alpha = 0.5f),
            )
        }
    }
}

@Composable
internal fun SynosLaunchMessage(launchMessage: String?, modifier: Modifier = Modifier) {
    // Null, empty or whitespace-only messages draw nothing. Past this check, launchMessage is
    // smart-cast to non-null.
    if (launchMessage.isNullOrBlank()) return
    Text(text = launchMessage, modifier = modifier.fillMaxWidth(), fontSize = 12.sp, color = Color(0xFF5C6670))
}

@Composable
internal fun SynosLaunchCloudDesktopButton(ready: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // When not ready, the button is disabled so onClick is not called, and its label switches to
    // the not-ready text.
    Button(
        onClick = onClick,
        enabled = ready,
        modifier = modifier,
        shape = RoundedCornerShape(4.dp),
        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF101014), contentColor = Color.White),
    ) {
        Text(
            text = stringResource(if (ready) R.string.cloud_game_launch_cloud_desktop else R.string.cloud_game_launch_not_ready),
            fontWeight = FontWeight.Bold,
        )
    }
}

@Composable
internal fun SynosBitrateSettingButton(bitrateMbps: Int, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // The Mbps value is the format argument of the label resource.
    OutlinedButton(onClick = onClick, modifier = modifier, shape = RoundedCornerShape(4.dp)) {
        Text(text = stringResource(R.string.cloud_game_bitrate_setting, bitrateMbps), color = Color(0xFF101014))
    }
}
