/*
 * A no-argument callback that calls navigateTo with the page key "orderRecords", passing along the
 * captured context, current-page state and back-stack state.
 */
package com.limelight.ui.compose

import android.content.Context
import androidx.compose.runtime.MutableState

internal class NavigateToOrderRecordsFirstAction(
    private val context: Context,
    private val activePage: MutableState<String>,
    private val pageBackStack: MutableState<List<String>>,
) : () -> Unit {
    override fun invoke() {
        navigateTo(context, activePage, pageBackStack, "orderRecords")
    }
}
