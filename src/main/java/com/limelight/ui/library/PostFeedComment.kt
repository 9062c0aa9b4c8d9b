/*
 * Posts a comment draft off the main thread, merges the created comment into the detail list and
 * bumps the post's comment count. It then clears the draft and any error. On failure, only the
 * error text changes.
 */
package com.limelight.ui.library

import android.app.Activity
import androidx.compose.runtime.MutableState
import com.limelight.R
import com.limelight.backend.CloudGameV1Client
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun postFeedComment(currentPost: FeedLibraryItem,activity: Activity?,client: CloudGameV1Client,draft: String,detailComments: MutableState<List<CloudGameV1Client.FeedComment>>,feedItems: MutableState<List<FeedLibraryItem>>,feedState: MutableState<FeedUiState>,detailCommentDraft: MutableState<String>,detailCommentError: MutableState<String>) {
    try {
        val created = withContext(Dispatchers.IO) {
            client.postComment(currentPost, draft)
        }
        // The new comment is appended and the whole list is re-sorted, so it lands in newest-first
        // order.
        detailComments.value = sortCommentsNewestFirst(detailComments.value + created)
        // The count is derived from the passed post, so a post with 4 comments is given 5.
        updateFeedPostCounts(feedItems, feedState, currentPost.id, commentCount = currentPost.commentCount + 1)
        // The draft is cleared only after success, so a failed post keeps the user's text for
        // retry.
        detailCommentDraft.value = ""
        detailCommentError.value = ""
    }
    catch (e: CancellationException) {
        throw e
    }
    catch (e: Exception) {
        detailCommentError.value = e.message
            ?: activity?.getString(R.string.cloud_game_feed_action_failed)
            ?: ""
    }
}
