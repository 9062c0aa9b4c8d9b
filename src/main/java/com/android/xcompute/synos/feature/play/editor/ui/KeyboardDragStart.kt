/*
 * Starts a drag for a keyboard key by first building a blueprint from the key code and label, then
 * storing that blueprint and the start offset in shared state for the move and end handlers, and
 * finally sending a start intent.
 */
package com.android.xcompute.synos.feature.play.editor.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import com.android.xcompute.synos.core.model.input.KeyBlueprint
import com.android.xcompute.synos.feature.play.editor.logic.createKeyboardKeyBlueprint
import com.android.xcompute.synos.feature.play.viewmodel.state.PlayIntent

/** Starts a keyboard-key drag, building its blueprint from the key code and label. */
internal class KeyboardDragStart(
    private val onIntent: (PlayIntent) -> Unit,
    private val dragBlueprint: MutableState<KeyBlueprint?>,
    private val dragPosition: MutableState<Offset>
) : (String, Int, Offset) -> Unit {
    override fun invoke(label: String, code: Int, offset: Offset) {
        // The callback takes the label before the code, but the builder takes the code first; keep
        // this mapping when changing either signature.
        val bp = createKeyboardKeyBlueprint(code, label)
        // A new blueprint is built on every call, so each drag gets its own instance even for the
        // same key.
        dragBlueprint.value = bp
        dragPosition.value = offset
        onIntent(PlayIntent.Editor.Dragging.Start(bp, offset))
    }
}
