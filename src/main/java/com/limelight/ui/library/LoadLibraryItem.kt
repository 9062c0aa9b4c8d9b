/*
 * Fetches the whole game list and converts the entry with the matching id, else null.
 */
package com.limelight.ui.library

import com.limelight.backend.CloudGameV1Client

internal suspend fun loadLibraryItem(
    client: CloudGameV1Client,
    targetGameId: Long,
): GameLibraryItem? {
    return client.getGames().firstOrNull { it.id == targetGameId }?.toLibraryItem()
}
