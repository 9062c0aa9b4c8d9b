/*
 * Models the library screen as one of four exclusive states, with games and a coin balance only in
 * Content.
 */
package com.limelight.ui.library

sealed interface GameLibraryState {
    data object Loading : GameLibraryState

    data class Content(
        val games: List<GameLibraryItem>,
        val coinBalance: Long = 0,
    ) : GameLibraryState

    data class Error(val message: String) : GameLibraryState

    data object Empty : GameLibraryState
}
