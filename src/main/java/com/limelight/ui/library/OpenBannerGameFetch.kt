/*
 * Fetches one game by its key and converts the backend result into a library item on invoke.
 */
package com.limelight.ui.library

import com.limelight.backend.CloudGameV1Client

internal class OpenBannerGameFetch(
    private val client: CloudGameV1Client,
    private val gameKey: String
) : () -> GameLibraryItem {
    override fun invoke(): GameLibraryItem {
        return client.getGame(gameKey).toLibraryItem()
    }
}
