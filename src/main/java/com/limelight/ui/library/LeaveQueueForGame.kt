/*
 * Asks the client to leave the queue for the given game's id and returns the client's result.
 */
package com.limelight.ui.library

import com.limelight.backend.CloudGameV1Client

internal suspend fun releaseQueueAfterPoorNetwork(
    client: CloudGameV1Client,
    game: GameLibraryItem,
) = client.leaveQueue(game.id)
