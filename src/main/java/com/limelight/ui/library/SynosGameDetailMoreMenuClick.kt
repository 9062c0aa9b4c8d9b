/*
 * More-menu click handler for the game detail screen: it logs a UiTrace click carrying the game's
 * name, then opens the menu through shared MutableState.
 */
package com.limelight.ui.library

import androidx.compose.runtime.MutableState
import com.limelight.utils.UiTrace

internal class SynosGameDetailMoreMenuClick(
    private val game: GameLibraryItem,
    private val isMenuVisibleDelegate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
            UiTrace.click(
                id = "SynosGameDetailScreen:MoreMenu",
                location = "app/src/main/java/com/limelight/ui/library/GameLibraryScreen.kt",
                payload = "game=${game.name}",
            )
            // Writing to the MutableState recomposes whatever reads it. This always sets true
            // rather than toggling, so a repeated click leaves the menu open.
            isMenuVisibleDelegate.value = true
    }
}
