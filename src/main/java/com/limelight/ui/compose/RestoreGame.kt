/*
 * Looks up one game by id in the full games list on the IO dispatcher and converts it to a library
 * item.
 */
package com.limelight.ui.compose

import com.limelight.backend.CloudGameV1Client
import com.limelight.ui.library.GameLibraryItem
import com.limelight.ui.library.toLibraryItem

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun restoreGame(queueClient: CloudGameV1Client, restoreGameId: Long): GameLibraryItem? =
    withContext(Dispatchers.IO) {
        // Returns null when no game has restoreGameId; if several games share the id, the first
        // match is used.
        queueClient.getGames().firstOrNull { it.id == restoreGameId }?.toLibraryItem()
    }
