/*
 * Translates Android physical keyboard events into remote key events and tracks a pending dead-key
 * accent across calls. The caller passes in the current PhysicalKeyboardComposeState and must
 * store the nextComposeState from each result for the next call. ACTION_MULTIPLE text goes through
 * buildCommittedTextInputEvents, and dead keys go through handleDeadKeyEvent. Ordinary printable
 * keys become keysym strokes, composed with any pending accent, and all other keys go out as raw
 * KeyPress events by key code. When suppressText is true, text output is dropped, but the event is
 * still consumed and the accent is cleared.
 */
package com.android.xcompute.synos.feature.play.input.logic

import android.view.KeyEvent
import com.android.xcompute.synos.core.model.input.GameInputEvent
import com.android.xcompute.synos.core.webrtc.protocol.KeyEventMapper

/**
 * Keys sent as raw KeyPress events by key code rather than as keysym strokes, even when the event
 * carries a Unicode character; shouldUseCharacterDispatch checks this set.
 */
private val NON_TEXT_KEY_CODES = setOf(
    KeyEvent.KEYCODE_DEL,
    KeyEvent.KEYCODE_TAB,
    KeyEvent.KEYCODE_ENTER,
    KeyEvent.KEYCODE_ESCAPE,
    KeyEvent.KEYCODE_DPAD_UP,
    KeyEvent.KEYCODE_DPAD_DOWN,
    KeyEvent.KEYCODE_DPAD_LEFT,
    KeyEvent.KEYCODE_DPAD_RIGHT,
    KeyEvent.KEYCODE_PAGE_UP,
    KeyEvent.KEYCODE_PAGE_DOWN,
    KeyEvent.KEYCODE_MOVE_HOME,
    KeyEvent.KEYCODE_MOVE_END,
    KeyEvent.KEYCODE_INSERT,
    KeyEvent.KEYCODE_FORWARD_DEL,
    KeyEvent.KEYCODE_HOME,
    KeyEvent.KEYCODE_SYSRQ,
    KeyEvent.KEYCODE_BREAK,
)

internal fun dispatchPhysicalKeyboardEvent(
    event: PhysicalKeyboardEventData,
    suppressText: Boolean,
    composeState: PhysicalKeyboardComposeState,
): PhysicalKeyboardDispatchResult {
    // The whole character string becomes strokes and the compose state is reset, so a pending
    // accent is dropped; an empty string leaves the event unconsumed.
    if (event.action == KeyEvent.ACTION_MULTIPLE) {
        val committedEvents = buildCommittedTextInputEvents(event.characters)
        return PhysicalKeyboardDispatchResult(
            shouldConsume = committedEvents.isNotEmpty(),
            emittedEvents = if (suppressText) emptyList() else committedEvents,
            nextComposeState = PhysicalKeyboardComposeState(),
        )
    }
    // Any other action passes through unconsumed, and the compose state is unchanged.
    if (event.action != KeyEvent.ACTION_DOWN && event.action != KeyEvent.ACTION_UP) {
        return PhysicalKeyboardDispatchResult(
            shouldConsume = false,
            emittedEvents = emptyList(),
            nextComposeState = composeState,
        )
    }

    val defaultUnicodeKey = KeyEventMapper.resolvePhysicalUnicodeKey(event.unicodeChar)
    // The dead-key check runs before character dispatch, so an accent key is stored rather than
    // typed.
    if (defaultUnicodeKey?.isDeadKey == true) {
        return handleDeadKeyEvent(
            data = event,
            suppressText = suppressText,
            state = composeState,
            deadKeyCharacter = defaultUnicodeKey.codePoint,
        )
    }

    val pendingDeadKeyAccent = composeState.pendingDeadKeyAccent
    if (shouldUseCharacterDispatch(data = event, unicodeKey = defaultUnicodeKey)) {
        // This cannot throw, because shouldUseCharacterDispatch returns true only for a non-null,
        // non-dead Unicode key.
        val codePoint = requireNotNull(defaultUnicodeKey).codePoint
        // Text is suppressed: the key is swallowed without output, and any pending accent is
        // discarded.
        if (suppressText) {
            return PhysicalKeyboardDispatchResult(
                shouldConsume = true,
                emittedEvents = emptyList(),
                nextComposeState = PhysicalKeyboardComposeState(),
            )
        }
        // Key down sends the whole press and release stroke. Key up sends only a raw release of the
        // key code, which ends any auto-repeat sent as raw KeyPress, so the character is not typed twice.
        return if (event.action == KeyEvent.ACTION_DOWN) {
            PhysicalKeyboardDispatchResult(
                shouldConsume = true,
                emittedEvents = if (pendingDeadKeyAccent != null) {
                    // composeDeadKey yields a list of code points, and each becomes its own
                    // press/release pair; code points with no keysym add nothing.
                    buildUnicodeStrokes(KeyEventMapper.composeDeadKey(pendingDeadKeyAccent, codePoint))
                } else {
                    buildUnicodeStroke(codePoint)
                },
                nextComposeState = PhysicalKeyboardComposeState(),
            )
        } else {
            // Both branches reset the compose state, so the key down has already used up the
            // accent by the time the key up arrives.
            PhysicalKeyboardDispatchResult(
                shouldConsume = true,
                emittedEvents = listOf(
                    GameInputEvent.KeyPress(
                        keyCode = event.keyCode,
                        isPressed = false,
                        metaState = event.metaState,
                    ),
                ),
                nextComposeState = PhysicalKeyboardComposeState(),
            )
        }
    }

    // A non-text key pressed after a dead key first sends the accent on its own, then the raw key.
    // Key up and modifier keys keep the accent pending.
    val flushEvents = if (
        event.action == KeyEvent.ACTION_DOWN &&
        pendingDeadKeyAccent != null &&
        !KeyEvent.isModifierKey(event.keyCode)
    ) {
        // The accent is typed as a standalone stroke ahead of the raw key.
        buildUnicodeStroke(pendingDeadKeyAccent)
    } else {
        emptyList()
    }
    // A raw KeyPress is emitted for every down or up that reaches here. The compose state is reset
    // only when the accent was flushed, so pressing Shift after a dead key keeps the accent for
    // the next character.
    return PhysicalKeyboardDispatchResult(
        shouldConsume = true,
        emittedEvents = flushEvents + GameInputEvent.KeyPress(
            keyCode = event.keyCode,
            isPressed = event.action == KeyEvent.ACTION_DOWN,
            metaState = event.metaState,
        ),
        nextComposeState = if (flushEvents.isNotEmpty()) {
            PhysicalKeyboardComposeState()
        } else {
            composeState
        },
    )
}

/**
 * Each code point maps to one stroke: LF and CR give Enter, so "\r\n" yields two Enter strokes.
 * Tab gives Tab, and backspace gives Delete. Code points with no keysym are skipped.
 */
internal fun buildCommittedTextInputEvents(text: CharSequence): List<GameInputEvent> {
    if (text.isEmpty()) return emptyList()
    val events = mutableListOf<GameInputEvent>()
    var index = 0
    val value = text.toString()
    while (index < value.length) {
        val codePoint = value.codePointAt(index)
        when (codePoint) {
            '\n'.code, '\r'.code -> events += buildKeyStroke(KeyEvent.KEYCODE_ENTER)
            '\t'.code -> events += buildKeyStroke(KeyEvent.KEYCODE_TAB)
            '\b'.code -> events += buildKeyStroke(KeyEvent.KEYCODE_DEL)
            else -> {
                val keysym = KeyEventMapper.resolveUnicodeKeysym(codePoint)
                if (keysym != null) {
                    events += buildKeysymStroke(keysym)
                }
            }
        }
        // Advancing by charCount lets a surrogate pair be read as one code point.
        index += Character.charCount(codePoint)
    }
    return events
}

private fun shouldUseCharacterDispatch(
    data: PhysicalKeyboardEventData,
    unicodeKey: KeyEventMapper.PhysicalUnicodeKey?,
): Boolean {
    // Auto-repeat key downs (repeatCount > 0) go to the raw KeyPress path at the end of
    // dispatchPhysicalKeyboardEvent.
    if (data.repeatCount > 0 && data.action == KeyEvent.ACTION_DOWN) {
        return false
    }
    if (data.keyCode in NON_TEXT_KEY_CODES || KeyEvent.isModifierKey(data.keyCode)) {
        return false
    }
    // With such a modifier held, the key goes out raw, with its metaState, instead of as a
    // character.
    if (hasNonCharacterModifier(data.metaState)) {
        return false
    }
    return unicodeKey != null && !unicodeKey.isDeadKey
}

// Ctrl or Meta (either side) held.
private fun hasNonCharacterModifier(metaState: Int): Boolean {
    return (metaState and 0x77000) != 0
}

/**
 * This builds a press followed by a release of one key code; the callers here leave metaState at
 * 0.
 */
private fun buildKeyStroke(
    keyCode: Int,
    metaState: Int = 0,
): List<GameInputEvent> {
    return listOf(
        GameInputEvent.KeyPress(
            keyCode = keyCode,
            isPressed = true,
            metaState = metaState,
        ),
        GameInputEvent.KeyPress(
            keyCode = keyCode,
            isPressed = false,
            metaState = metaState,
        ),
    )
}

/**
 * The result is empty when the code point has no keysym, so unmapped characters produce no events.
 */
private fun buildUnicodeStroke(codePoint: Int): List<GameInputEvent> {
    val keysym = KeyEventMapper.resolveUnicodeKeysym(codePoint) ?: return emptyList()
    return buildKeysymStroke(keysym)
}

private fun buildUnicodeStrokes(codePoints: List<Int>): List<GameInputEvent> =
    codePoints.flatMap(::buildUnicodeStroke)

/**
 * Keysym strokes carry keyCode 0, so the keysym field alone identifies the character.
 */
private fun buildKeysymStroke(keysym: Int): List<GameInputEvent> =
    listOf(
        GameInputEvent.KeyPress(
            keyCode = 0,
            isPressed = true,
            keysym = keysym,
        ),
        GameInputEvent.KeyPress(
            keyCode = 0,
            isPressed = false,
            keysym = keysym,
        ),
    )

/**
 * With suppressText, the dead key is consumed and the accent is cleared. A key up is consumed
 * silently with the state kept. A key down flushes any earlier accent as its own stroke and then
 * stores the new one, so of two dead keys in a row, the first is typed alone when the second is
 * pressed.
 */
private fun handleDeadKeyEvent(
    data: PhysicalKeyboardEventData,
    suppressText: Boolean,
    state: PhysicalKeyboardComposeState,
    deadKeyCharacter: Int,
): PhysicalKeyboardDispatchResult {
    if (suppressText) {
        return PhysicalKeyboardDispatchResult(
            shouldConsume = true,
            emittedEvents = emptyList(),
            nextComposeState = PhysicalKeyboardComposeState(),
        )
    }
    if (data.action != KeyEvent.ACTION_DOWN) {
        return PhysicalKeyboardDispatchResult(
            shouldConsume = true,
            emittedEvents = emptyList(),
            nextComposeState = state,
        )
    }
    val flushEvents = state.pendingDeadKeyAccent?.let(::buildUnicodeStroke).orEmpty()
    return PhysicalKeyboardDispatchResult(
        shouldConsume = true,
        emittedEvents = flushEvents,
        nextComposeState = PhysicalKeyboardComposeState(pendingDeadKeyAccent = deadKeyCharacter),
    )
}
