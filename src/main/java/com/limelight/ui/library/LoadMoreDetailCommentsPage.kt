/*
 * Loads one page of up to 20 comments for a post, starting at the offset fixed when this object is
 * constructed.
 */
package com.limelight.ui.library

import com.limelight.backend.CloudGameV1Client

internal class LoadMoreDetailCommentsPage(
    private val client: CloudGameV1Client,
    private val postId: Long,
    private val offset: Int
) : () -> CloudGameV1Client.FeedCommentPage {
    override fun invoke() = client.getFeedCommentsPage(postId, offset, 20)
}
