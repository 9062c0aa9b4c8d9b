/*
 * Holds five fixed composable lambdas as vals of one object, so each is created once and the same
 * instance is reused on every recomposition instead of a new lambda being allocated. Each shows
 * one string resource as Text; the first three take a RowScope receiver and the last two take
 * none.
 */
package com.android.xcompute.synos.feature.play.editor.components.toolbar

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import com.limelight.R

// compose-ui: single composable singleton lambdas cache for GameComboToolbar

internal object ComposableSingletonsGameComboToolbarKt {
    internal val lambda_1: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.game_editor_add_combo),
            fontSize = 13.sp
        )
    }

    internal val lambda_2: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.ok),
            color = Color(0xFF00ADB5)
        )
    }

    internal val lambda_3: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.cancel),
            color = Color.Gray
        )
    }

    /**
     * Without a RowScope receiver, this lambda and the next fit plain composable slots rather than
     * row content.
     */
    internal val lambda_4: @Composable () -> Unit = {
        Text(
            stringResource(R.string.game_editor_name_combo),
            color = Color.White
        )
    }

    internal val lambda_5: @Composable () -> Unit = {
        Text(
            stringResource(R.string.game_editor_name_combo_hint),
            color = Color.Gray
        )
    }
}
