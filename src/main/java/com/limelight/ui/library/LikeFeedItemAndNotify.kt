/*
 * Likes a feed item on an IO thread, then pushes the returned like count into the shared feed
 * state and shows a status message. Failures also become a message rather than an exception, but
 * coroutine cancellation is still propagated.
 */
package com.limelight.ui.library

import android.app.Activity
import androidx.compose.runtime.MutableState
import com.limelight.R
import com.limelight.backend.CloudGameV1Client
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun likeFeedItemAndNotify(item: FeedLibraryItem,activity: Activity?,client: CloudGameV1Client,feedItems: MutableState<List<FeedLibraryItem>>,feedState: MutableState<FeedUiState>,launchMessage: MutableState<String>) {
    try {
        val like = withContext(Dispatchers.IO) { client.likeFeedPost(item.id) }
        updateFeedPostCounts(feedItems, feedState, item.id, likeCount = like.likeCount)
        // The text is formatted with the server's like count, and it is empty when there is no
        // activity.
        launchMessage.value = activity?.getString(R.string.cloud_game_feed_liked, like.likeCount) ?: ""
    }
    catch (e: CancellationException) {
        // Rethrown before the generic catch so that cancelling the coroutine is not reported to
        // the user as a failed like.
        throw e
    }
    catch (e: Exception) {
        launchMessage.value = e.message
            ?: activity?.getString(R.string.cloud_game_feed_action_failed)
            ?: ""
    }
}
