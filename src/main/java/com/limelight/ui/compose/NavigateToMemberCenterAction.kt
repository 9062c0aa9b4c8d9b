/*
 * Wraps navigateTo as a no-argument callback that always passes the "memberCenter" route with the
 * bound context and navigation states.
 */
package com.limelight.ui.compose

import android.content.Context
import androidx.compose.runtime.MutableState

internal class NavigateToMemberCenterAction(
    private val context: Context,
    private val activePageDelegate: MutableState<String>,
    private val pageBackStackDelegate: MutableState<List<String>>,
) : () -> Unit {
    override fun invoke(): Unit = navigateTo(context, activePageDelegate, pageBackStackDelegate, "memberCenter")
}
