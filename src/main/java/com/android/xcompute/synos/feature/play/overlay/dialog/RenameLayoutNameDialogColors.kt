/*
 * Fixed colors for the rename dialog: a dark panel and input, white text, gray hint and cancel
 * text, a red error, and a 40%-alpha white for a disabled confirm action.
 */
package com.android.xcompute.synos.feature.play.overlay.dialog

import androidx.compose.ui.graphics.Color

internal object RenameLayoutNameDialogColors {
  val scrim = Color.Black.copy(alpha = 0.22f)
  val panelBackground = Color(0xFF050505)
  val title = Color.White
  val inputBackground = Color(0xFF242424)
  val inputText = Color.White
  val inputHint = Color(0xFF8D8D8D)
  val error = Color(0xFFFF4D4F)
  val cancelText = Color(0xFF8A8A8A)
  val confirmText = Color.White
  val confirmTextDisabled = Color.White.copy(alpha = 0.4f)
}
