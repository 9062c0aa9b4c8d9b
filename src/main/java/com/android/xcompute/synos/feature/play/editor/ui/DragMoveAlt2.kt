/*
 * Accumulates each incoming drag offset into shared position state and forwards the unmodified
 * offset as a move intent for the view model.
 */
package com.android.xcompute.synos.feature.play.editor.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import com.android.xcompute.synos.feature.play.viewmodel.state.PlayIntent

/** Accumulates a drag delta and forwards it as [PlayIntent.Editor.Dragging.Move]. */
internal class DragMoveAlt2(
    private val onIntent: (PlayIntent) -> Unit,
    private val dragPosition: MutableState<Offset>
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        // Example: position (20, 5) plus offset (-5, 5) becomes (15, 10); the intent still carries
        // only (-5, 5).
        dragPosition.value += offset
        onIntent(PlayIntent.Editor.Dragging.Move(offset))
    }
}
