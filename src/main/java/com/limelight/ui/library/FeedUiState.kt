/*
 * Helpers for the home feed: the feed tabs, the state of the open post, a count patch for the list
 * and the open post, comment ordering, and a loader that falls back when a home section fails.
 */
package com.limelight.ui.library

import androidx.compose.runtime.MutableState
import com.limelight.LimeLog
import com.limelight.backend.CloudGameV1Client
import java.util.concurrent.CancellationException

enum class FeedTab {
    RecentlyUpdated,
    Top100,
    SteamRanking,
}

/**
 * The post open in the detail page; its counts follow the list's.
 */
data class FeedUiState(
    val openPost: FeedLibraryItem? = null,
)

internal fun updateFeedPostCounts(
    feedItems: MutableState<List<FeedLibraryItem>>,
    feedState: MutableState<FeedUiState>,
    postId: Long,
    likeCount: Int? = null,
    commentCount: Int? = null,
) {
    /**
     * Only the post whose id matches is copied; a null count keeps the old value, so a caller can
     * update likes alone.
     */
    fun FeedLibraryItem.patched() = if (id != postId) this else copy(
        likeCount = likeCount ?: this.likeCount,
        commentCount = commentCount ?: this.commentCount,
    )
    /**
     * Both the list and the open post are patched, so the detail page and the feed show the same
     * numbers.
     */
    feedItems.value = feedItems.value.map { it.patched() }
    feedState.value = feedState.value.copy(openPost = feedState.value.openPost?.patched())
}

internal fun sortCommentsNewestFirst(
    comments: List<CloudGameV1Client.FeedComment>,
): List<CloudGameV1Client.FeedComment> =
    comments.sortedWith(compareByDescending<CloudGameV1Client.FeedComment> { it.createdAt }.thenByDescending { it.id })

/**
 * A home section that fails falls back instead of failing the whole page.
 */
internal suspend fun <T> loadHomeOptional(tag: String, fallback: T, block: suspend () -> T): T {
    return try {
        block()
    } catch (exception: Exception) {
        // Cancellation is rethrown, never turned into the fallback, so a cancelled page load still
        // stops.
        if (exception is CancellationException) throw exception
        LimeLog.warning("[GameLibraryRoute] $tag load failed: ${exception.message}")
        fallback
    }
}
