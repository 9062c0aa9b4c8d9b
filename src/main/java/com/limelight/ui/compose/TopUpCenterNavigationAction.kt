/*
 * Function object that calls navigateTo with the shared active page, back stack and the
 * "topUpCenter" key, and changes no other state.
 */
package com.limelight.ui.compose

import android.content.Context

import androidx.compose.runtime.MutableState

internal class TopUpCenterNavigationAction(
    private val context: Context,
    private val activePage: MutableState<String>,
    private val pageBackStack: MutableState<List<String>>
) : () -> Unit {
    override fun invoke() {
        navigateTo(context, activePage, pageBackStack, "topUpCenter")
    }
}
