/*
 * Loads a page of 20 games sorted by the steam_duration_desc key, reading the offset from shared
 * Compose int state when invoked, so later offset changes apply to the next call.
 */
package com.limelight.ui.library

import androidx.compose.runtime.MutableIntState

import com.limelight.backend.CloudGameV1Client

internal class LoadMoreSteamGamesPage(
    private val readClient: CloudGameV1Client,
    private val nextSteamGamesOffsetDelegate: MutableIntState
) : () -> CloudGameV1Client.GamePage {
    override fun invoke() = readClient.getGamesPage(
        nextSteamGamesOffsetDelegate.intValue,
        20,
        "steam_duration_desc"
    )
}
