/*
 * Pairs a tab's string resource title with the key palette state that the tab targets.
 */
package com.android.xcompute.synos.feature.play.editor.model

import androidx.annotation.StringRes

data class EditorTab(
    @param:StringRes val titleResId: Int, val targetPalette: KeyPaletteState
)
