/*
 * Keeps a drag's live position by adding each pointer delta to shared state while passing the raw
 * delta on as a move intent, so the end handler can later report the total.
 */
package com.android.xcompute.synos.feature.play.editor.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import com.android.xcompute.synos.feature.play.viewmodel.state.PlayIntent

/** Accumulates a drag delta and forwards it as [PlayIntent.Editor.Dragging.Move]. */
internal class DragMove(
    private val onIntent: (PlayIntent) -> Unit,
    private val dragPosition: MutableState<Offset>
) : (Offset) -> Unit {
    override fun invoke(delta: Offset) {
        // Example: a start at (10, 10) followed by deltas (5, 0) and (0, -3) leaves (15, 7), which
        // the end handler then sends.
        dragPosition.value += delta
        onIntent(PlayIntent.Editor.Dragging.Move(delta))
    }
}
