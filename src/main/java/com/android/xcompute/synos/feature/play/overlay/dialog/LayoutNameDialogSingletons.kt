package com.android.xcompute.synos.feature.play.overlay.dialog

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource

import com.limelight.R

/**
 * Holds the composable placeholder lambda used by the layout name dialog.
 */
object `ComposableSingletons$LayoutNameDialogKt` {
  /**
   * One shared lambda instance; stringResource resolves the hint during composition, so it follows
   * the current locale.
   */
  internal val lambda_1: @Composable (() -> Unit) = {
      Text(
            stringResource(R.string.game_custom_layout_name_hint),
            color = Color(0xFF8D96A0)
          )
    }

}
