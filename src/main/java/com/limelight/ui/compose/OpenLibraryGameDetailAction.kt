/*
 * Adapts openLibraryGameDetail to a (Long) -> Unit callback. The game id received on each call is
 * forwarded together with the bound pending-id state and both navigation states.
 */
package com.limelight.ui.compose

import androidx.compose.runtime.MutableState

internal class OpenLibraryGameDetailAction(
    private val pendingGameDetailIdDelegate: MutableState<Long?>,
    private val pageBackStackDelegate: MutableState<List<String>>,
    private val activePageDelegate: MutableState<String>,
) : (Long) -> Unit {
    override fun invoke(id: Long) {
        openLibraryGameDetail(pendingGameDetailIdDelegate, pageBackStackDelegate, activePageDelegate, id)
    }
}
