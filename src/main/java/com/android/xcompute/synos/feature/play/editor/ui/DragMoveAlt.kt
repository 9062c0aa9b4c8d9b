/*
 * Adds each drag offset to the shared position state and forwards that same offset, not the
 * running total, as a move intent.
 */
package com.android.xcompute.synos.feature.play.editor.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import com.android.xcompute.synos.feature.play.viewmodel.state.PlayIntent

/** Accumulates a drag delta and forwards it as [PlayIntent.Editor.Dragging.Move]. */
internal class DragMoveAlt(
    private val onIntent: (PlayIntent) -> Unit,
    private val dragPosition: MutableState<Offset>
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        // Example: from (0, 0), offsets (4, 2) and (-1, 1) give a stored position of (3, 3), while
        // the intents carry (4, 2) and (-1, 1).
        dragPosition.value += offset
        onIntent(PlayIntent.Editor.Dragging.Move(offset))
    }
}
