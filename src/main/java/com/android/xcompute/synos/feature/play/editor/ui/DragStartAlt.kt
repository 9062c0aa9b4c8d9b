/*
 * Begins a drag for a ready-made blueprint by storing it and its start offset in the shared states
 * that move handlers add to and end handlers read and clear, then sending a start intent.
 */
package com.android.xcompute.synos.feature.play.editor.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import com.android.xcompute.synos.core.model.input.KeyBlueprint
import com.android.xcompute.synos.feature.play.viewmodel.state.PlayIntent

/** Starts a drag for a ready-made [KeyBlueprint]. */
internal class DragStartAlt(
    private val onIntent: (PlayIntent) -> Unit,
    private val dragBlueprint: MutableState<KeyBlueprint?>,
    private val dragPosition: MutableState<Offset>
) : (KeyBlueprint, Offset) -> Unit {
    override fun invoke(bp: KeyBlueprint, offset: Offset) {
        // Both states are assigned before the intent, so the position baseline exists before any
        // move delta is added to it.
        dragBlueprint.value = bp
        dragPosition.value = offset
        onIntent(PlayIntent.Editor.Dragging.Start(bp, offset))
    }
}
