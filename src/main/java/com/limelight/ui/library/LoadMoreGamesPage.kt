/*
 * Loads a page of 20 games, reading the offset from the shared Compose int state at invoke time,
 * so changes to that state between calls change which page is fetched.
 */
package com.limelight.ui.library

import androidx.compose.runtime.MutableIntState

import com.limelight.backend.CloudGameV1Client

internal class LoadMoreGamesPage(
    private val readClient: CloudGameV1Client,
    private val nextGamesOffsetDelegate: MutableIntState
) : () -> CloudGameV1Client.GamePage {
    override fun invoke() = readClient.getGamesPage(nextGamesOffsetDelegate.intValue, 20)
}
