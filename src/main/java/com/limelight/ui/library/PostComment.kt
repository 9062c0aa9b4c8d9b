/*
 * Posts the draft text as a comment on the given feed post's id.
 */
package com.limelight.ui.library

import com.limelight.backend.CloudGameV1Client

internal suspend fun CloudGameV1Client.postComment(
    currentPost: FeedLibraryItem,
    draft: String,
) =
    createFeedComment(currentPost.id, draft)
