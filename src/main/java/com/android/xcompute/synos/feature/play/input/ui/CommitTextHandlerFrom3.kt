/*
 * Handles committed text by first setting the physical keyboard compose state to a fresh
 * PhysicalKeyboardComposeState, then passing the text to dispatchCommittedText with the current
 * input callback.
 */
package com.android.xcompute.synos.feature.play.input.ui

import androidx.compose.runtime.State
import com.android.xcompute.synos.core.model.input.InputEvent
import com.android.xcompute.synos.feature.play.input.logic.PhysicalKeyboardComposeState

internal class CommitTextHandlerFrom3(
    private val currentOnKeyboardComposeStateChange: State<(PhysicalKeyboardComposeState) -> Unit>,
    private val currentOnInputEvent: State<(InputEvent) -> Unit>
) : (CharSequence) -> Unit {
    override fun invoke(text: CharSequence) {
        // The reset runs before dispatch, so the compose state is already cleared when the text is
        // sent.
        currentOnKeyboardComposeStateChange.value.invoke(PhysicalKeyboardComposeState())
        dispatchCommittedText(text, currentOnInputEvent.value)
    }
}
