package com.limelight.ui.compose

import androidx.compose.runtime.MutableState

/**
 * Takes the game id and hands it, with the page state, to openLibraryGameDetail.
 */
internal class OpenLibraryGameDetailAction(
    private val pendingGameDetailIdDelegate: MutableState<Any?>,
    private val pageBackStackDelegate: MutableState<Any?>,
    private val activePageDelegate: MutableState<Any?>,
) : (Long) -> Unit {
    override fun invoke(id: Long) {
        ComposeHostScreen.openLibraryGameDetail(pendingGameDetailIdDelegate, pageBackStackDelegate, activePageDelegate, id)
    }
}
