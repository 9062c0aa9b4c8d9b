/*
 * Loads the first comment page for the given feed post, using offset 0 and page size 20.
 */
package com.limelight.ui.library

import com.limelight.backend.CloudGameV1Client

internal class OpenPostDetailPage(
    private val client: CloudGameV1Client,
    private val post: FeedLibraryItem
) : () -> CloudGameV1Client.FeedCommentPage {
    override fun invoke() = client.getFeedCommentsPage(post.id, 0, 20)
}
