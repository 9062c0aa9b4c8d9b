/*
 * A scroll action that launches, in the given scope, an animated scroll of listState to its first
 * item; invoke returns without waiting for it.
 */
package com.limelight.ui.library

import androidx.compose.foundation.lazy.LazyListState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ScrollToTopAction(
    private val scrollToTopScope: CoroutineScope,
    private val listState: LazyListState
) : Function0<Unit> {
    override fun invoke() {
        scrollToTopScope.launch { listState.animateScrollToItem(0) }
    }
}
