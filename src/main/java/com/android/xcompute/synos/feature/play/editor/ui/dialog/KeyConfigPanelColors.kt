/*
 * Holds the fixed colors of the key configuration panel in one shared object, so every composable
 * that reads them gets the same values.
 */
package com.android.xcompute.synos.feature.play.editor.ui.dialog

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

internal object KeyConfigPanelColors {
    val Background = Color(0xFF050505)
    val Title = Color(0xFFF2F2F2)
    val Label = Color(0xFFB3B3B3)
    val Value = Color(0xFFC2C2C2)
    val ResetButton = Color(0xFF8C8C8C)
    val SecondaryAction = Color(0xFF2A2C36)
    val ActionText = Color.White
    val CloseIcon = Color(0xFFB7B8C0)
    val Divider = Color.White.copy(alpha = 0.15f)
    val Delete = Color(0xFFFF4D4F)
    /**
     * A left-to-right gradient brush rather than a flat color, so it can only be used where a
     * Brush is accepted.
     */
    val SwitchOff = Brush.horizontalGradient(
        colors = listOf(Color(0xFF3A3A3A), Color(0xFF4C4C4C))
    )
}
