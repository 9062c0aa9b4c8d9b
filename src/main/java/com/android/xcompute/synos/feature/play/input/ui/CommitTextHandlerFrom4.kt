/*
 * Handles committed text by first replacing the physical keyboard compose state with a new
 * PhysicalKeyboardComposeState, then sending the text through dispatchCommittedText.
 */
package com.android.xcompute.synos.feature.play.input.ui

import androidx.compose.runtime.State
import com.android.xcompute.synos.core.model.input.InputEvent
import com.android.xcompute.synos.feature.play.input.logic.PhysicalKeyboardComposeState

internal class CommitTextHandlerFrom4(
    private val currentOnKeyboardComposeStateChange: State<(PhysicalKeyboardComposeState) -> Unit>,
    private val currentOnInputEvent: State<(InputEvent) -> Unit>
) : (CharSequence) -> Unit {
    override fun invoke(text: CharSequence) {
        // Both callbacks are read from State here, so the latest ones are used for each commit.
        currentOnKeyboardComposeStateChange.value.invoke(PhysicalKeyboardComposeState())
        dispatchCommittedText(text, currentOnInputEvent.value)
    }
}
