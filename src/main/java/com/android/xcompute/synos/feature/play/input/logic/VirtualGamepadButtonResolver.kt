/*
 * Maps a key code or virtual key to a JS gamepad code. Codes in the fixed set pass through
 * unchanged, others go through KeyEventMapper, and null means no mapping.
 */
package com.android.xcompute.synos.feature.play.input.logic

import com.android.xcompute.synos.core.model.input.InputMapping
import com.android.xcompute.synos.core.model.input.VirtualKey
import com.android.xcompute.synos.core.webrtc.protocol.KeyEventMapper

private val legacyVirtualGamepadJsCodes = setOf(
    200, 201,
    202, 203, 204, 205, 206, 207, 208, 209, 210, 211, 216, 217,
)

fun resolveVirtualGamepadJsCode(keyCode: Int): Int? {
    if (keyCode in legacyVirtualGamepadJsCodes) {
        return keyCode
    }
    return KeyEventMapper.mapAndroidGamepadToJs(keyCode)?.toInt()
}

fun resolveVirtualGamepadJsCode(key: VirtualKey): Int? {
    // Non-keyboard mappings yield null.
    val mapping = key.mapping as? InputMapping.Keyboard ?: return null
    return resolveVirtualGamepadJsCode(mapping.keyCode)
}
