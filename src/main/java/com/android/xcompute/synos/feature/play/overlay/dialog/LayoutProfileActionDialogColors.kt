/*
 * Fixed colors for a layout profile action dialog: a light black scrim, near-black panel, dark
 * action backgrounds, white text and a red destructive label.
 */
package com.android.xcompute.synos.feature.play.overlay.dialog

import androidx.compose.ui.graphics.Color

/**
 * The values match RenameLayoutNameDialogColors but are kept separately.
 */
internal object LayoutProfileActionDialogColors {
  val scrim = Color.Black.copy(alpha = 0.22f)
  val panelBackground = Color(0xFF050505)
  val title = Color.White
  val actionBackground = Color(0xFF242424)
  val primaryActionText = Color.White
  val destructiveActionText = Color(0xFFFF4D4F)
  val cancelText = Color.White
}
