/*
 * A no-argument back callback that forwards the exit flag, context, current-page state and
 * back-stack state to navigateBack, the same call the other two back actions make.
 */
package com.limelight.ui.compose

import android.content.Context
import androidx.compose.runtime.MutableState

internal class NavigateBackSecondAction(
    private val finishOnTopUpExit: Boolean,
    private val context: Context,
    private val activePage: MutableState<String>,
    private val pageBackStack: MutableState<List<String>>,
) : () -> Unit {
    override fun invoke() {
        navigateBack(finishOnTopUpExit, context, activePage, pageBackStack)
    }
}
