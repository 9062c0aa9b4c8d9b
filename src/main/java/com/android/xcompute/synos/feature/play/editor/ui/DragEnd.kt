/*
 * Ends a drag by reporting the position accumulated in shared state as an end intent, then
 * clearing the blueprint state that a start handler filled and move handlers left untouched.
 */
package com.android.xcompute.synos.feature.play.editor.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import com.android.xcompute.synos.core.model.input.KeyBlueprint
import com.android.xcompute.synos.feature.play.viewmodel.state.PlayIntent

/** Commits the drag then clears [dragBlueprint]. */
internal class DragEnd(
    private val onIntent: (PlayIntent) -> Unit,
    private val dragPosition: MutableState<Offset>,
    private val dragBlueprint: MutableState<KeyBlueprint?>
) : () -> Unit {
    override fun invoke() {
        // The position is read before the blueprint is cleared; dragPosition itself is not reset
        // here, because the next start handler overwrites it.
        onIntent(PlayIntent.Editor.Dragging.End(dragPosition.value))
        dragBlueprint.value = null
    }
}
