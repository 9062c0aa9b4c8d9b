/*
 * Loads the client's game list through loadProfileOptional under section "games", passing null as
 * fallback.
 */
package com.limelight.ui.profile

import com.limelight.backend.CloudGameV1Client

internal suspend fun loadGames(
    client: CloudGameV1Client,
): List<CloudGameV1Client.Game>? =
    loadProfileOptional(
        section = "games",
        fallback = null,
    ) {
        client.games
    }
