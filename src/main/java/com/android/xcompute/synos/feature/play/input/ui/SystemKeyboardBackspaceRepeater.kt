/*
 * Sends Delete key strokes, one per requested backspace, through the latest input callback held in
 * State.
 */
package com.android.xcompute.synos.feature.play.input.ui

import android.view.KeyEvent
import androidx.compose.runtime.State
import com.android.xcompute.synos.core.model.input.InputEvent

private class SystemKeyboardBackspaceRepeater(
    private val currentOnInputEvent: State<(InputEvent) -> Unit>
) : (Int) -> Unit {
    override fun invoke(backspaceCount: Int) {
        // coerceAtLeast(1) means a count of 0 or -2 still sends one stroke, while 3 sends three.
        repeat(backspaceCount.coerceAtLeast(1)) {
            dispatchKeyStroke(
                keyCode = KeyEvent.KEYCODE_DEL,
                onInputEvent = currentOnInputEvent.value
            )
        }
    }
}
