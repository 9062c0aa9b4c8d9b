/*
 * Asks the client for the share data of one feed item, keyed by its id.
 */
package com.limelight.ui.library

import com.limelight.backend.CloudGameV1Client

internal suspend fun requestFeedShare(client: CloudGameV1Client, item: FeedLibraryItem): CloudGameV1Client.FeedShare {
    return client.getFeedShare(item.id)
}
