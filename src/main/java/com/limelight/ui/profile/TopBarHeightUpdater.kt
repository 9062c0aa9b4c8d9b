/*
 * Copies the measured height, in pixels, from a size callback into the shared float state
 * topBarHeightPx.
 */
package com.limelight.ui.profile

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.unit.IntSize

/** Stores the measured top bar height. */
internal class TopBarHeightUpdater(
    private val topBarHeightPx: MutableFloatState,
) : (IntSize) -> Unit {
    override fun invoke(size: IntSize) {
        topBarHeightPx.floatValue = size.height.toFloat()
    }
}
