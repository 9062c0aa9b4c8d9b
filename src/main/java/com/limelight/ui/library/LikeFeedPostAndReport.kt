/*
 * Likes the given post on an IO thread and copies the new like count into the feed list and the
 * feed state. Unlike the notify variant, the outcome, whether success text or error, goes to
 * detailCommentError.
 */
package com.limelight.ui.library

import android.app.Activity
import androidx.compose.runtime.MutableState
import com.limelight.R
import com.limelight.backend.CloudGameV1Client
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun likeFeedPostAndReport(currentPost: FeedLibraryItem,activity: Activity?,client: CloudGameV1Client,feedItems: MutableState<List<FeedLibraryItem>>,feedState: MutableState<FeedUiState>,detailCommentError: MutableState<String>) {
    try {
        val like = withContext(Dispatchers.IO) { client.likeFeedPost(currentPost.id) }
        updateFeedPostCounts(feedItems, feedState, currentPost.id, likeCount = like.likeCount)
        detailCommentError.value = activity?.getString(R.string.cloud_game_feed_liked, like.likeCount) ?: ""
    }
    catch (e: CancellationException) {
        throw e
    }
    catch (e: Exception) {
        // The exception's message is preferred. The localized failure text is used only when that
        // message is null, and an empty string only when there is also no activity.
        detailCommentError.value = e.message
            ?: activity?.getString(R.string.cloud_game_feed_action_failed)
            ?: ""
    }
}
