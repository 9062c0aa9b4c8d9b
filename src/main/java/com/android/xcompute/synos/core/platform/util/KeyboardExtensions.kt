/*
 * Detects the soft keyboard from the visible window frame and exposes it to Compose as state
 * refreshed on every global layout.
 */
package com.android.xcompute.synos.core.platform.util

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.produceState
import androidx.compose.ui.platform.LocalView

@Composable
fun rememberIsKeyboardOpen(): State<Boolean> {
    val view = LocalView.current
    return produceState(initialValue = view.isKeyboardOpen()) {
        val listener = ViewTreeObserver.OnGlobalLayoutListener { value = view.isKeyboardOpen() }
        view.viewTreeObserver.addOnGlobalLayoutListener(listener)
        // Removing the listener on dispose stops it from holding the view after the composable
        // leaves.
        awaitDispose { view.viewTreeObserver.removeOnGlobalLayoutListener(listener) }
    }
}

fun View.isKeyboardOpen(): Boolean {
    val bounds = Rect().also { getWindowVisibleDisplayFrame(it) }
    val screenHeight = rootView.height
    val keypadHeight = screenHeight - bounds.bottom
    // With a 2000 px root and a frame bottom of 1400, the gap is 600, which is over 300, so it
    // counts as open.
    return keypadHeight > screenHeight * 0.15
}
