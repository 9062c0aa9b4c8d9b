package com.android.xcompute.synos.feature.play.overlay.dialog.tabs

import androidx.compose.foundation.ScrollState

/**
 * Animates the content scroll position to its end so the latest content is visible.
 */
internal suspend fun scrollContentToEnd(scrollState: ScrollState) {
    // Suspends until the animation ends; maxValue is read once, at call time.
    scrollState.animateScrollTo(scrollState.maxValue)
}
