/*
 * Pairs a string resource label with a click handler for a quick-add action.
 */
package com.android.xcompute.synos.feature.play.editor.components.toolbar

import androidx.annotation.StringRes

data class MainToolbarQuickAddAction(
    @param:StringRes
    val labelRes: Int,
    val onClick: () -> Unit
)
