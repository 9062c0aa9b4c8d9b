/*
 * Ends a drag the same way as DragEnd: the end intent carries the accumulated position from shared
 * state, and the blueprint state that a start handler set is then set back to null.
 */
package com.android.xcompute.synos.feature.play.editor.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import com.android.xcompute.synos.core.model.input.KeyBlueprint
import com.android.xcompute.synos.feature.play.viewmodel.state.PlayIntent

/** Commits the drag then clears [dragBlueprint]. */
internal class DragEndAlt(
    private val onIntent: (PlayIntent) -> Unit,
    private val dragPosition: MutableState<Offset>,
    private val dragBlueprint: MutableState<KeyBlueprint?>
) : () -> Unit {
    override fun invoke() {
        // The intent is sent first and the blueprint cleared second; dragPosition keeps its last
        // value until a start handler replaces it.
        onIntent(PlayIntent.Editor.Dragging.End(dragPosition.value))
        dragBlueprint.value = null
    }
}
