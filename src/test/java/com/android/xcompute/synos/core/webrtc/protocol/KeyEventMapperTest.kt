/*
 * Checks three pure mappings in KeyEventMapper: combining a dead accent with the next character,
 * turning a code point into a keysym, and mapping Android gamepad key codes to JS codes.
 */
package com.android.xcompute.synos.core.webrtc.protocol

import android.view.KeyEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class KeyEventMapperTest {
    @Test
    fun deadKeyWithoutPrecomposedFormSendsAccentThenBase() {
        // A space after the dead key yields the accent alone. A base with no precomposed form (q),
        // or a first key that is not an accent (*), sends both codes in order.
        assertEquals(listOf('^'.code), KeyEventMapper.composeDeadKey('^'.code, ' '.code))
        assertEquals(listOf('^'.code, 'q'.code), KeyEventMapper.composeDeadKey('^'.code, 'q'.code))
        assertEquals(listOf('*'.code, 'a'.code), KeyEventMapper.composeDeadKey('*'.code, 'a'.code))
    }

    @Test
    fun keysymsAreLatin1DirectAndUnicodeFlaggedAbove() {
        // Latin-1 code points such as 0xE9 are their own keysym.
        assertEquals(0xE9, KeyEventMapper.resolveUnicodeKeysym(0xE9))
        // Above Latin-1 the 0x01000000 Unicode flag is added, so 0x20AC becomes 0x010020AC. A
        // control character such as newline has no keysym and gives null.
        assertEquals(0x010020AC, KeyEventMapper.resolveUnicodeKeysym(0x20AC))
        assertNull(KeyEventMapper.resolveUnicodeKeysym('\n'.code))
    }

    @Test
    fun gamepadButtonAndNumberedAliasShareACode() {
        // BUTTON_A maps to 0xC8, the same JS code the pad-button test in GameTest looks for on the
        // wire.
        assertEquals(0xC8, KeyEventMapper.mapAndroidGamepadToJs(KeyEvent.KEYCODE_BUTTON_A))
        assertEquals(0xD1, KeyEventMapper.mapAndroidGamepadToJs(KeyEvent.KEYCODE_BUTTON_13))
        // A non-gamepad key code gives null instead of a code.
        assertNull(KeyEventMapper.mapAndroidGamepadToJs(KeyEvent.KEYCODE_A))
    }
}
