/*
 * Pairs a key's resolved center with its bounding box.
 */
package com.android.xcompute.synos.core.model.input

data class VirtualKeyPlacement(
    val center: VirtualKeyCenter,
    val bounds: VirtualKeyBounds,
)
