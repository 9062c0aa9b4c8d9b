/*
 * Renders the recently played games section as a list item with 15 dp of space below it. Taps on a
 * game go straight to onGameClick.
 */
package com.limelight.ui.library

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Both values are fixed for the life of the instance. A new list of recent games needs a new
 * instance.
 */
internal class GameLibraryRecentItem(
    private val recentGames: List<GameLibraryItem>,
    private val onGameClick: (GameLibraryItem) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        SynosRecentGamesSection(
            recentGames = recentGames,
            onGameClick = onGameClick,
            modifier = Modifier.padding(bottom = 15.dp),
        )
    }
}
