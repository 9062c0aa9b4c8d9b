/*
 * Ends a drag by sending the accumulated position as an end intent and then resetting the shared
 * blueprint to null, so UI reading it sees no drag in progress.
 */
package com.android.xcompute.synos.feature.play.editor.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import com.android.xcompute.synos.core.model.input.KeyBlueprint
import com.android.xcompute.synos.feature.play.viewmodel.state.PlayIntent

/** Commits the drag then clears [dragBlueprint]. */
internal class DragEndReset(
    private val onIntent: (PlayIntent) -> Unit,
    private val dragPosition: MutableState<Offset>,
    private val dragBlueprint: MutableState<KeyBlueprint?>
) : () -> Unit {
    override fun invoke() {
        // Only the blueprint is reset; the position stays as it was until a start handler assigns
        // a fresh offset.
        onIntent(PlayIntent.Editor.Dragging.End(dragPosition.value))
        dragBlueprint.value = null
    }
}
