/*
 * Sends a press of the selected mapping through the given callback, waits 60 ms, then sends the
 * matching release.
 */
package com.android.xcompute.synos.feature.play.input.ui

import com.android.xcompute.synos.core.model.input.InputEvent
import com.android.xcompute.synos.core.model.input.InputMapping
import com.android.xcompute.synos.feature.play.input.logic.InputEventDispatcher
import kotlinx.coroutines.delay

private class RouletteFinishAction(
    private val selectedMapping: InputMapping,
    private val onInputEvent: (InputEvent) -> Unit
) {
    suspend operator fun invoke() {
        InputEventDispatcher.dispatch(selectedMapping, true, onInputEvent)
        // The release sits in finally, so a coroutine cancelled during the delay still sends it
        // rather than leaving the mapping pressed.
        try {
            delay(60)
        } finally {
            InputEventDispatcher.dispatch(selectedMapping, false, onInputEvent)
        }
    }
}

/** Presses the chosen roulette item's mapping for 60 ms. */
internal suspend fun finishRouletteSelection(mapping: InputMapping, onInputEvent: (InputEvent) -> Unit) =
    RouletteFinishAction(mapping, onInputEvent)()
