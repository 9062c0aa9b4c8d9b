/*
 * Starts dragging an existing blueprint by placing it and the start offset in shared mutable
 * states, which move handlers update and end handlers report and clear, and then emitting a start
 * intent.
 */
package com.android.xcompute.synos.feature.play.editor.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import com.android.xcompute.synos.core.model.input.KeyBlueprint
import com.android.xcompute.synos.feature.play.viewmodel.state.PlayIntent

/** Starts a drag for a ready-made [KeyBlueprint]. */
internal class DragStartBlueprint(
    private val onIntent: (PlayIntent) -> Unit,
    private val dragBlueprint: MutableState<KeyBlueprint?>,
    private val dragPosition: MutableState<Offset>
) : (KeyBlueprint, Offset) -> Unit {
    override fun invoke(bp: KeyBlueprint, offset: Offset) {
        // Overwriting dragPosition here discards whatever position the previous drag left behind,
        // so deltas from this drag start at the given offset.
        dragBlueprint.value = bp
        dragPosition.value = offset
        onIntent(PlayIntent.Editor.Dragging.Start(bp, offset))
    }
}
