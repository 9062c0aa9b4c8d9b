/*
 * Renders a compact Material 3 button for the editor, where the caller supplies the label, the
 * click handler and optionally the fill color and modifier, while the button fixes its height,
 * corner radius, padding and label style.
 */
package com.android.xcompute.synos.feature.play.editor.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun EditorButton(
    text: String,
    onClick: () -> Unit,
    color: Color = Color(0xFF4A5055),
    modifier: Modifier = Modifier
) {
    // Vertical padding is zero so the 13 sp label fits inside the fixed 36 dp height; only
    // containerColor is overridden, so the other button colors keep their Material defaults.
    Button(
        onClick = onClick,
        modifier = modifier.height(36.dp),
        shape = RoundedCornerShape(6.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = color
        ),
        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 0.dp)
    ) {
        // The label is white whatever container color the caller passes.
        Text(text, color = Color.White, fontSize = 13.sp)
    }
}
