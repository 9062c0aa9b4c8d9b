/*
 * Fetches one page of games using the fixed arguments 0 and 20.
 */
package com.limelight.ui.library

import com.limelight.backend.CloudGameV1Client

internal suspend fun loadGamePage(readClient: CloudGameV1Client) = readClient.getGamesPage(0, 20)
