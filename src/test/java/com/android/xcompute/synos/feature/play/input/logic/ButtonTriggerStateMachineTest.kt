/*
 * Drives ButtonTriggerStateMachine.reduce through sequences of press, release and reset signals,
 * and records the down and up events each transition emits. The run helper passes each returned
 * nextState into the next call, starting from Idle. Each test therefore sees the machine exactly
 * as a caller stepping it event by event would.
 */
package com.android.xcompute.synos.feature.play.input.logic

import com.android.xcompute.synos.core.model.input.KeyTriggerMode
import org.junit.Assert.assertEquals
import org.junit.Test

class ButtonTriggerStateMachineTest {
    /**
     * One transition may emit down, up, both or neither, and they are recorded down first.
     */
    private fun run(mode: KeyTriggerMode, vararg signals: ButtonTriggerSignal): List<String> {
        var state = ButtonTriggerState.Idle
        return signals.flatMap { signal ->
            val transition = ButtonTriggerStateMachine.reduce(mode, state, signal)
            state = transition.nextState
            listOfNotNull("down".takeIf { transition.emitDown }, "up".takeIf { transition.emitUp })
        }
    }

    @Test
    fun momentaryIgnoresARepeatedPressAndAStrayRelease() {
        val emitted = run(
            KeyTriggerMode.Momentary,
            ButtonTriggerSignal.Press,
            ButtonTriggerSignal.Press,
            ButtonTriggerSignal.Release,
            ButtonTriggerSignal.Release,
        )

        // The second press finds the key already down and the second release finds it already up,
        // so neither emits anything.
        assertEquals(listOf("down", "up"), emitted)
    }

    @Test
    fun toggleHoldStaysDownAcrossTheReleaseUntilTheNextPress() {
        val emitted = run(
            KeyTriggerMode.ToggleHold,
            ButtonTriggerSignal.Press,
            ButtonTriggerSignal.Release,
            ButtonTriggerSignal.Press,
            ButtonTriggerSignal.Release,
        )

        // In ToggleHold the first press emits down and its release nothing. The second press emits
        // up and the final release nothing.
        assertEquals(listOf("down", "up"), emitted)
    }

    @Test
    fun resetReleasesALatchedKeyOnce() {
        val emitted = run(
            KeyTriggerMode.ToggleHold,
            ButtonTriggerSignal.Press,
            ButtonTriggerSignal.Reset,
            ButtonTriggerSignal.Reset,
        )

        // The first Reset releases the latched key with one up. The second finds it released and
        // emits nothing.
        assertEquals(listOf("down", "up"), emitted)
    }
}
