/*
 * Holds a key event's action, key code, meta state, Unicode character, repeat count and characters
 * as plain values.
 */
package com.android.xcompute.synos.feature.play.input.logic

internal data class PhysicalKeyboardEventData(
    val action: Int,
    val keyCode: Int,
    val metaState: Int,
    val unicodeChar: Int,
    val repeatCount: Int,
    val characters: String,
)
