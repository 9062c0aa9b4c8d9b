/*
 * Click handler that, when invoked, calls navigateTo with the shared active-page and back-stack
 * states to open the "profile" page.
 */
package com.limelight.ui.compose

import android.content.Context
import androidx.compose.runtime.MutableState

internal class ProfileNavigationClick(
    private val context: Context,
    private val activePageDelegate: MutableState<String>,
    private val pageBackStackDelegate: MutableState<List<String>>,
) : () -> Unit {
    override fun invoke() {
        navigateTo(context, activePageDelegate, pageBackStackDelegate, "profile")
    }
}
