/*
 * Intents the feed screen receives; a post click may carry its list index.
 */
package com.android.xcompute.synos.feature.home.feed

sealed interface FeedIntent {
    data class PostClicked(
        val postId: String,
        val itemIndex: Int? = null
    ) : FeedIntent
}
