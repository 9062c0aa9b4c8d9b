/*
 * Function object that passes the shared active page and back stack to navigateTo with the "saves"
 * key; it keeps no state of its own.
 */
package com.limelight.ui.compose

import android.content.Context

import androidx.compose.runtime.MutableState

internal class SavesNavigationAction(
    private val context: Context,
    private val activePage: MutableState<String>,
    private val pageBackStack: MutableState<List<String>>
) : () -> Unit {
    override fun invoke() {
        navigateTo(context, activePage, pageBackStack, "saves")
    }
}
