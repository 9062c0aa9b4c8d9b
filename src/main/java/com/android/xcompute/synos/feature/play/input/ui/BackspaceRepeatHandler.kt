/*
 * Sends one delete key stroke per repeat, reading the latest input callback from State on every
 * stroke.
 */
package com.android.xcompute.synos.feature.play.input.ui

import android.view.KeyEvent
import androidx.compose.runtime.State
import com.android.xcompute.synos.core.model.input.InputEvent

internal class BackspaceRepeatHandler(
    private val currentOnInputEvent: State<(InputEvent) -> Unit>
) : (Int) -> Unit {
    override fun invoke(repeatCount: Int) {
        // Zero or negative counts still send one stroke, so 0 becomes 1 and -2 becomes 1.
        val safeCount = repeatCount.coerceAtLeast(1)
        repeat(safeCount) {
            dispatchKeyStroke(keyCode = KeyEvent.KEYCODE_DEL, onInputEvent = currentOnInputEvent.value)
        }
    }
}
