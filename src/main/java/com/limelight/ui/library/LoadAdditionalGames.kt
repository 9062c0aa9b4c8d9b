/*
 * Fetches all games from the client and maps each to a library item.
 */
package com.limelight.ui.library

import com.limelight.backend.CloudGameV1Client

internal suspend fun loadAdditionalGames(readClient: CloudGameV1Client) = readClient.getGames().map(CloudGameV1Client.Game::toLibraryItem)
