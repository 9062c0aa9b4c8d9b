/*
 * Loads the feed through loadHomeOptional with an empty-list fallback, then merges the result with
 * gamesById.
 */
package com.limelight.ui.library

import com.limelight.backend.CloudGameV1Client

internal suspend fun homeFeed(gamesById: Map<Long, GameLibraryItem>, readClient: CloudGameV1Client): List<FeedLibraryItem> {
    return loadHomeOptional(
        tag = "feed",
        fallback = emptyList()
    ) {
        readClient.getFeed().map { item -> item.toFeedLibraryItem() }
    }.mergeWithGames(gamesById)
}
