/*
 * Holds one fixed composable lambda in an object so the same instance is reused across
 * recompositions.
 */
package com.android.xcompute.synos.feature.play.editor.components.toolbar

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.limelight.R

// compose-ui: single composable singleton lambdas cache for GameRouletteToolbar

internal object ComposableSingletonsGameRouletteToolbarKt {
    /**
     * The RowScope receiver lets it serve as row content; the text keeps its default color.
     */
    internal val lambda_1: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.create))
    }
}
