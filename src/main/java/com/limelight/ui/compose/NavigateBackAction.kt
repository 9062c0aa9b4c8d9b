/*
 * Adapts the top-level navigateBack function to a no-argument callback, binding the
 * finishOnTopUpExit flag, the context and both navigation states given at construction.
 */
package com.limelight.ui.compose

import android.content.Context
import androidx.compose.runtime.MutableState

internal class NavigateBackAction(
    private val finishOnTopUpExit: Boolean,
    private val context: Context,
    private val activePageDelegate: MutableState<String>,
    private val pageBackStackDelegate: MutableState<List<String>>,
) : () -> Unit {
    override fun invoke(): Unit = navigateBack(finishOnTopUpExit, context, activePageDelegate, pageBackStackDelegate)
}
