package com.limelight.ui.library

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.android.xcompute.synos.feature.home.components.FeedPostCard
import com.android.xcompute.synos.feature.home.feed.FeedIntent

import kotlin.jvm.functions.Function4

@Suppress("UNCHECKED_CAST")
class FeedPostListItem(
    private val items: List<FeedLibraryItem>,
    private val visibleGames: List<GameLibraryItem>,
    private val selectedFeedTab: FeedTab,
    private val games: List<GameLibraryItem>,
    private val steamRankedGames: List<GameLibraryItem>,
    private val onFeedLike: (FeedLibraryItem) -> Unit,
    private val onFeedShare: (FeedLibraryItem) -> Unit,
    private val onPostClick: (FeedLibraryItem, GameLibraryItem) -> Unit
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, flags: Int) {
        // Mark scope and index as changed or unchanged for the skip check below.
        val dirty = run {
            var result = flags
            // If the caller has not already set them, marks scope as changed (4) or unchanged (2);
            // index uses 32 or 16 below.
            if (flags and 6 == 0) result = result or if (composer.changed(scope)) 4 else 2
            if (flags and 48 == 0) result = result or if (composer.changed(index)) 32 else 16
            result
        }
        // Skips only when the inputs are marked unchanged and the composer allows skipping;
        // otherwise the card is rebuilt.
        if (dirty and 147 != 146 || !composer.skipping) {
            if (isTraceInProgress()) traceEventStart(-1091073711, dirty, -1, "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:188)")
            val feedPost = items[index]
            composer.startReplaceGroup(1263368111)
            // Null when the post's game is not in visibleGames; the card still renders.
            val selectedGame = visibleGames.firstOrNull { it.id == feedPost.gameId }
            val popularityRank = when (selectedFeedTab) {
                FeedTab.RecentlyUpdated -> null
                // The rank is 1-based, so index 0 becomes rank 1; a game not in the list gives
                // null, never 0.
                FeedTab.Top100 -> games.indexOfFirst { it.id == feedPost.gameId }.takeIf { it >= 0 }?.plus(1)
                FeedTab.SteamRanking -> steamRankedGames.indexOfFirst { it.id == feedPost.gameId }.takeIf { it >= 0 }?.plus(1)
            }
            composer.startReplaceGroup(-2037427980)
            val likeChanged = composer.changed(onFeedLike) or composer.changed(feedPost)
            var onLike: Any? = composer.rememberedValue()
            // The callback is rebuilt only when onFeedLike or the post changes, so the card
            // otherwise receives the same lambda.
            if (likeChanged || onLike === Composer.Empty) {
                onLike = { onFeedLike(feedPost) }
                composer.updateRememberedValue(onLike)
            }
            composer.endReplaceGroup()
            composer.startReplaceGroup(-2037426187)
            val shareChanged = composer.changed(onFeedShare) or composer.changed(feedPost)
            var onShare: Any? = composer.rememberedValue()
            if (shareChanged || onShare === Composer.Empty) {
                onShare = { onFeedShare(feedPost) }
                composer.updateRememberedValue(onShare)
            }
            composer.endReplaceGroup()
            FeedPostCard(
                post = feedPost.toFeedPostItem(selectedGame),
                onIntent = { intent ->
                    if (intent is FeedIntent.PostClicked) {
                        // A click does nothing when no visible game matches the post.
                        selectedGame?.let { onPostClick(feedPost, it) }
                    }
                },
                modifier = Modifier.padding(vertical = 5.dp),
                popularityRank = popularityRank,
                isDetailLoading = false,
                onLike = onLike as () -> Unit,
                onShare = onShare as () -> Unit,
                composer = composer,
                changed = 24960,
                mask0 = 0
            )
            // Closes the group opened before the game lookup; it must stay paired with that start.
            composer.endReplaceGroup()
            if (isTraceInProgress()) traceEventEnd()
        } else composer.skipToGroupEnd()
    }
}
