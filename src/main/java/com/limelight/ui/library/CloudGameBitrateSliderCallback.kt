/*
 * Rounds the slider's float value to the nearest whole number and clamps it to 1..8 before
 * reporting it, so 3.6 becomes 4 and 9.2 becomes 8.
 */
package com.limelight.ui.library

import kotlin.math.roundToInt

internal class CloudGameBitrateSliderCallback(
    private val onBitrateChange: (Int) -> Unit,
) : (Float) -> Unit {
    override fun invoke(value: Float) {
        onBitrateChange(value.roundToInt().coerceIn(1, 8))
    }
}
