/*
 * Calls ensureGameFeedPost with the game's id on invoke and converts the returned post into a feed
 * library item.
 */
package com.limelight.ui.library

import com.limelight.backend.CloudGameV1Client

internal class OpenGameAsPostEnsure(
    private val client: CloudGameV1Client,
    private val game: GameLibraryItem
) : () -> FeedLibraryItem {
    override fun invoke(): FeedLibraryItem {
        return client.ensureGameFeedPost(game.id).toFeedLibraryItem()
    }
}
