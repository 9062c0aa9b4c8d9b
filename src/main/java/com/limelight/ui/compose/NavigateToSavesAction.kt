/*
 * Wraps navigateTo as a no-argument callback that always passes the "saves" route along with the
 * bound context and navigation states.
 */
package com.limelight.ui.compose

import android.content.Context
import androidx.compose.runtime.MutableState

internal class NavigateToSavesAction(
    private val context: Context,
    private val activePageDelegate: MutableState<String>,
    private val pageBackStackDelegate: MutableState<List<String>>,
) : () -> Unit {
    override fun invoke(): Unit = navigateTo(context, activePageDelegate, pageBackStackDelegate, "saves")
}
