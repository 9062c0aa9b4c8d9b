/*
 * Holds one drag's blueprint together with its starting and current pointer positions as plain
 * value data.
 */
package com.android.xcompute.synos.feature.play.editor.model

import androidx.compose.ui.geometry.Offset
import com.android.xcompute.synos.core.model.input.KeyBlueprint

data class DraggingState(val blueprint: KeyBlueprint, val startPos: Offset, val currentPos: Offset)
