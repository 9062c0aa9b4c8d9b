/*
 * Writes each received IntSize's height into the shared MutableState, dropping the width; the
 * latest call's height wins.
 */
package com.android.xcompute.synos.feature.subscription.membercenter

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.IntSize

internal class BottomPanelHeightHandler(
    private val bottomPanelHeightPx: MutableState<Int>,
) : (IntSize) -> Unit {
    override fun invoke(size: IntSize) {
        bottomPanelHeightPx.value = size.height
    }
}
