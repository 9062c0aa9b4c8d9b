/*
 * Joins the queue for a library game on the IO dispatcher and returns the resulting queue status.
 */
package com.limelight.ui.compose

import com.limelight.backend.CloudGameV1Client
import com.limelight.ui.library.GameLibraryItem

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun joinQueueStatus(
    queueClient: CloudGameV1Client,
    game: GameLibraryItem,
    nodeCode: String,
): CloudGameV1Client.QueueStatus =
    withContext(Dispatchers.IO) {
        // Only the game id and the node code vary between calls; the middle argument is always an
        // empty string.
        queueClient.joinQueue(game.id, "", nodeCode)
    }
