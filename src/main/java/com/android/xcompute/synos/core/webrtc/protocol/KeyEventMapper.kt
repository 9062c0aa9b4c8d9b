/*
 * Turns Android input into values for a remote session: gamepad key codes become fixed button
 * codes, code points become X11-style keysyms, key-map characters split into a code point plus a
 * dead-key flag, and a held accent merges with the next typed character. The methods keep no
 * state; the code points that resolvePhysicalUnicodeKey and composeDeadKey return are the kind
 * resolveUnicodeKeysym accepts.
 */
package com.android.xcompute.synos.core.webrtc.protocol

import android.view.KeyCharacterMap
import android.view.KeyEvent
import java.text.Normalizer

object KeyEventMapper {
    data class PhysicalUnicodeKey(val codePoint: Int, val isDeadKey: Boolean)

    /**
     * Keys are the accent code points a dead key yields; an accent missing here makes
     * composeDeadKey send accent and base as two separate characters.
     */
    private val DEAD_KEY_ACCENT_TO_COMBINING = mapOf(
        '`'.code to 0x0300,   // grave
        '´'.code to 0x0301,   // acute
        '\''.code to 0x0301,  // apostrophe used as acute
        '^'.code to 0x0302,   // circumflex
        '~'.code to 0x0303,   // tilde
        '˜'.code to 0x0303,
        '"'.code to 0x0308,   // diaeresis / umlaut
        '¨'.code to 0x0308,
        '¸'.code to 0x0327,   // cedilla
        ','.code to 0x0327,
    )

    /**
     * Each button answers to its named key code and a numbered alias, both giving the same value;
     * any other code gives null.
     */
    fun mapAndroidGamepadToJs(keyCode: Int): Int? {
        return when (keyCode) {
            KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_1 -> 0xC8
            KeyEvent.KEYCODE_BUTTON_B, KeyEvent.KEYCODE_BUTTON_2 -> 0xC9
            KeyEvent.KEYCODE_BUTTON_X, KeyEvent.KEYCODE_BUTTON_4 -> 0xCA
            KeyEvent.KEYCODE_BUTTON_Y, KeyEvent.KEYCODE_BUTTON_5 -> 0xCB
            KeyEvent.KEYCODE_BUTTON_L1, KeyEvent.KEYCODE_BUTTON_7 -> 0xCC
            KeyEvent.KEYCODE_BUTTON_R1, KeyEvent.KEYCODE_BUTTON_8 -> 0xCD
            KeyEvent.KEYCODE_BUTTON_L2, KeyEvent.KEYCODE_BUTTON_9 -> 0xCE
            KeyEvent.KEYCODE_BUTTON_R2, KeyEvent.KEYCODE_BUTTON_10 -> 0xCF
            KeyEvent.KEYCODE_BUTTON_SELECT, KeyEvent.KEYCODE_BUTTON_14 -> 0xD0
            KeyEvent.KEYCODE_BUTTON_START, KeyEvent.KEYCODE_BUTTON_13 -> 0xD1
            KeyEvent.KEYCODE_BUTTON_THUMBL, KeyEvent.KEYCODE_BUTTON_11 -> 0xD2
            KeyEvent.KEYCODE_BUTTON_THUMBR, KeyEvent.KEYCODE_BUTTON_12 -> 0xD3
            KeyEvent.KEYCODE_BUTTON_MODE, KeyEvent.KEYCODE_BUTTON_15 -> 0xD8
            else -> null
        }
    }

    fun resolveUnicodeKeysym(codePoint: Int): Int? {
        // Zero, negatives and control characters such as newline (0x0A) or 0x7F to 0x9F have no
        // keysym.
        if (codePoint <= 0 || Character.isISOControl(codePoint)) {
            return null
        }

        // Latin-1 codepoints map directly to their matching X11 keysym values.
        if (codePoint <= 0xFF) return codePoint

        // Unicode keysym encoding required for non-Latin-1 text (e.g. accented chars).
        if (codePoint <= 0x10FFFF) return 0x01000000 or codePoint

        // Anything above 0x10FFFF is not a Unicode code point. Examples: 'é' (0xE9) comes back
        // unchanged, while '€' (0x20AC) becomes 0x010020AC.
        return null
    }

    fun resolvePhysicalUnicodeKey(unicodeChar: Int): PhysicalUnicodeKey? {
        if (unicodeChar == 0) {
            return null
        }

        // Android's key character map sets the COMBINING_ACCENT bit on dead keys, and the mask
        // strips it so only the accent's code point is left.
        val isDeadKey = unicodeChar and KeyCharacterMap.COMBINING_ACCENT != 0
        val codePoint = if (isDeadKey) {
            unicodeChar and KeyCharacterMap.COMBINING_ACCENT_MASK
        } else {
            unicodeChar
        }

        // Checked again after masking, since a stripped dead-key value can still be zero or a
        // control character.
        if (codePoint <= 0 || Character.isISOControl(codePoint)) {
            return null
        }

        return PhysicalUnicodeKey(
            codePoint = codePoint,
            isDeadKey = isDeadKey,
        )
    }

    fun composeDeadKey(accentCodePoint: Int, baseCodePoint: Int): List<Int> {
        // An accent followed by a space, or by a second press of itself, yields just the accent.
        if (baseCodePoint == ' '.code || baseCodePoint == accentCodePoint) {
            return listOf(accentCodePoint)
        }

        val combining = DEAD_KEY_ACCENT_TO_COMBINING[accentCodePoint]
            ?: return listOf(accentCodePoint, baseCodePoint)

        val decomposed = StringBuilder().apply {
            appendCodePoint(baseCodePoint)
            appendCodePoint(combining)
        }.toString()

        // NFC folds base plus mark into one precomposed character where one exists: 'e' with
        // 0x0301 gives 'é'. 'q' with 0x0301 stays two code points, so the fallback below is used.
        val normalized = Normalizer.normalize(decomposed, Normalizer.Form.NFC)
        val codePoints = normalized.toCodePointList()

        return if (codePoints.size == 1) {
            codePoints
        } else {
            listOf(accentCodePoint, baseCodePoint)
        }
    }

    /**
     * Advances by charCount so a surrogate pair counts as one code point, not two chars.
     */
    private fun String.toCodePointList(): List<Int> {
        val codePoints = mutableListOf<Int>()
        var index = 0
        while (index < length) {
            val codePoint = codePointAt(index)
            codePoints += codePoint
            index += Character.charCount(codePoint)
        }
        return codePoints
    }
}
