/*
 * Renders one feed post as a card in a lazy list, looking the post up by index in items. It finds
 * the post's game in visibleGames and derives a one-based rank from the game list that matches the
 * selected tab. It also wraps the like, share and click callbacks so each one forwards the post
 * itself.
 */
package com.limelight.ui.library

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.android.xcompute.synos.feature.home.components.FeedPostCard
import com.android.xcompute.synos.feature.home.feed.FeedIntent

internal class FeedPostListItem(
    private val items: List<FeedLibraryItem>,
    private val visibleGames: List<GameLibraryItem>,
    private val selectedFeedTab: FeedTab,
    private val games: List<GameLibraryItem>,
    private val steamRankedGames: List<GameLibraryItem>,
    private val onFeedLike: (FeedLibraryItem) -> Unit,
    private val onFeedShare: (FeedLibraryItem) -> Unit,
    private val onPostClick: (FeedLibraryItem, GameLibraryItem) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val feedPost = items[index]
        val selectedGame = visibleGames.firstOrNull { it.id == feedPost.gameId }
        val popularityRank = when (selectedFeedTab) {
            FeedTab.RecentlyUpdated -> null
            // The rank is the one-based position of the post's game: found at index 4 gives 5,
            // while not found (-1) gives null.
            FeedTab.Top100 -> games.indexOfFirst { it.id == feedPost.gameId }.takeIf { it >= 0 }?.plus(1)
            FeedTab.SteamRanking -> steamRankedGames.indexOfFirst { it.id == feedPost.gameId }.takeIf { it >= 0 }?.plus(1)
        }
        // These are remembered so the lambdas keep their identity across recompositions until the
        // callback or the post changes.
        val onLike = remember(onFeedLike, feedPost) { { onFeedLike(feedPost) } }
        val onShare = remember(onFeedShare, feedPost) { { onFeedShare(feedPost) } }
        FeedPostCard(
            post = feedPost.toFeedPostItem(selectedGame),
            onIntent = { intent ->
                if (intent is FeedIntent.PostClicked) {
                    // A click does nothing when the post's game is not in visibleGames, and other
                    // intents are dropped.
                    selectedGame?.let { onPostClick(feedPost, it) }
                }
            },
            modifier = Modifier.padding(vertical = 5.dp),
            ranking = popularityRank,
            onLikeClick = onLike,
            onShareClick = onShare,
        )
    }
}
