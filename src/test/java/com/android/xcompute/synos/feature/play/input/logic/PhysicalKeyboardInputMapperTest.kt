/*
 * Checks dispatchPhysicalKeyboardEvent, which maps one keyboard event and the current compose
 * state to emitted game events, a consume flag and the next compose state. A typed character
 * becomes a keysym press-and-release stroke on key down. A Ctrl chord goes out as the raw key code
 * with its meta state. A dead key is held in the compose state until the next character arrives.
 * Callers must pass each result's nextComposeState into the next call, or a pending accent is
 * lost. The second argument is false in every case here.
 */
package com.android.xcompute.synos.feature.play.input.logic

import android.view.KeyCharacterMap
import android.view.KeyEvent
import com.android.xcompute.synos.core.model.input.GameInputEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class PhysicalKeyboardInputMapperTest {
    /**
     * The helper takes unicodeChar before metaState, while the constructor wants metaState before
     * unicodeChar, so its arguments are reordered here.
     */
    private fun key(action: Int, keyCode: Int, unicodeChar: Int, metaState: Int = 0) =
        PhysicalKeyboardEventData(action, keyCode, metaState, unicodeChar, 0, "")

    /**
     * A stroke is a press and a release with key code 0 that carry only the keysym, as emitted for
     * a typed character.
     */
    private fun stroke(keysym: Int) = listOf(
        GameInputEvent.KeyPress(keyCode = 0, isPressed = true, keysym = keysym),
        GameInputEvent.KeyPress(keyCode = 0, isPressed = false, keysym = keysym),
    )

    @Test
    fun aTypedCharacterIsOneKeysymStrokeOnKeyDownOnly() {
        // Each call gets a fresh compose state, so nothing links the down to the up except the key
        // code.
        val down = dispatchPhysicalKeyboardEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 'a'.code), false, PhysicalKeyboardComposeState())
        val up = dispatchPhysicalKeyboardEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A, 'a'.code), false, PhysicalKeyboardComposeState())

        // The whole stroke, press and release, comes from the key down.
        assertEquals(stroke('a'.code), down.emittedEvents)
        assertTrue(up.shouldConsume)
        // The key up is still consumed and sends a raw release of KEYCODE_A with no keysym.
        assertEquals(listOf(GameInputEvent.KeyPress(keyCode = KeyEvent.KEYCODE_A, isPressed = false)), up.emittedEvents)
    }

    @Test
    fun aCtrlChordGoesOutAsTheRawKeyWithItsMetaState() {
        // Both the general and the left-side Ctrl flags are set, as a real left Ctrl key would set
        // them.
        val ctrl = KeyEvent.META_CTRL_ON or KeyEvent.META_CTRL_LEFT_ON
        val result = dispatchPhysicalKeyboardEvent(
            key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_C, 'c'.code, ctrl),
            false,
            PhysicalKeyboardComposeState(),
        )

        // No keysym stroke is sent: the raw KEYCODE_C press carries the Ctrl meta state instead.
        assertEquals(
            listOf(GameInputEvent.KeyPress(keyCode = KeyEvent.KEYCODE_C, isPressed = true, metaState = ctrl)),
            result.emittedEvents,
        )
    }

    @Test
    fun aDeadKeyWaitsAndComposesWithTheNextCharacter() {
        // The COMBINING_ACCENT bit on the character marks the key as a dead key, as
        // KeyCharacterMap defines it.
        val dead = dispatchPhysicalKeyboardEvent(
            key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_APOSTROPHE, KeyCharacterMap.COMBINING_ACCENT or '´'.code),
            false,
            PhysicalKeyboardComposeState(),
        )
        // Starts from the dead key's returned state, which still holds the pending accent.
        val base = dispatchPhysicalKeyboardEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_E, 'e'.code), false, dead.nextComposeState)
        // Shift held for a capital keeps the accent waiting.
        val shift = dispatchPhysicalKeyboardEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT, 0), false, dead.nextComposeState)
        // Uses the state returned after Shift, so the accent survived the modifier and now
        // composes with uppercase E.
        val capital = dispatchPhysicalKeyboardEvent(
            key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_E, 'E'.code, KeyEvent.META_SHIFT_ON),
            false,
            shift.nextComposeState,
        )

        // The dead key alone emits nothing.
        assertEquals(emptyList<GameInputEvent>(), dead.emittedEvents)
        assertEquals(stroke('é'.code), base.emittedEvents)
        // After composing, the compose state is back to its default, so the next key is not
        // accented.
        assertEquals(PhysicalKeyboardComposeState(), base.nextComposeState)
        assertEquals(stroke('É'.code), capital.emittedEvents)
    }
}
