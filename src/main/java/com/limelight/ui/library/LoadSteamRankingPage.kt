/*
 * Requests page 0 of twenty games, sorted by the steam_duration_desc key.
 */
package com.limelight.ui.library

import com.limelight.backend.CloudGameV1Client

internal suspend fun CloudGameV1Client.loadSteamRankingPage() =
    getGamesPage(0, 20, "steam_duration_desc")
