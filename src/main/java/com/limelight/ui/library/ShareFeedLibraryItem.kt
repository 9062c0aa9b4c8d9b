/*
 * Requests a share path for a feed item on the IO dispatcher and opens the system share chooser
 * with text built from that path. It then writes a status line into launchMessage, and on any
 * exception it writes the error text instead.
 */
package com.limelight.ui.library

import android.app.Activity
import android.content.Intent
import androidx.compose.runtime.MutableState
import com.limelight.R
import com.limelight.backend.CloudGameV1Client
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun shareFeedLibraryItem(
    activity: Activity?,
    client: CloudGameV1Client,
    item: FeedLibraryItem,
    launchMessage: MutableState<String>,
) {
    launchMessage.value = try {
        val response = withContext(Dispatchers.IO) {
            requestFeedShare(client, item)
        }
        // Without an activity, the raw share path becomes the text and no chooser is opened.
        val shareText = activity?.getString(
            R.string.cloud_game_feed_share_text,
            response.sharePath,
        ) ?: response.sharePath
        val sendIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, shareText)
        }
        activity?.startActivity(
            Intent.createChooser(
                sendIntent,
                activity.getString(R.string.cloud_game_feed_share),
            ),
        )
        // This final expression of the try block becomes launchMessage's value.
        activity?.getString(R.string.cloud_game_feed_share_ready, response.sharePath)
            ?: response.sharePath
    } catch (exception: Exception) {
        // When the exception has no message and there is no activity, the message ends up empty.
        exception.message
            ?: activity?.getString(R.string.cloud_game_feed_action_failed).orEmpty()
    }
}
