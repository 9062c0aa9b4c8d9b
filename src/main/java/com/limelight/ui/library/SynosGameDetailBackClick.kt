/*
 * Back-click handler for the game detail screen: it logs a UiTrace click carrying the game's name,
 * then calls onBack.
 */
package com.limelight.ui.library

import com.limelight.utils.UiTrace

internal class SynosGameDetailBackClick(
    private val game: GameLibraryItem,
    private val onBack: () -> Unit,
) : () -> Unit {
    override fun invoke() {
            UiTrace.click(
                id = "SynosGameDetailScreen:Back",
                location = "app/src/main/java/com/limelight/ui/library/GameLibraryScreen.kt",
                payload = "game=${game.name}",
            )
            // The trace is recorded before onBack runs, so the log entry precedes any navigation
            // that onBack triggers.
            onBack()
    }
}
