/*
 * Draws a small category label: bold 12sp green text on a black40 surface with 4dp rounded
 * corners.
 */
package com.android.xcompute.synos.feature.home.components.atoms

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.android.xcompute.synos.core.designsystem.themes.black40
import com.android.xcompute.synos.core.designsystem.themes.zeroBoundaryGreen

@Composable
fun PostCategoryTag(text: String, modifier: Modifier = Modifier) {
    // The caller's modifier goes on the Surface, so it sizes and places the whole chip. The inner
    // Text uses its own fixed 5dp padding, which keeps the background colour around the text.
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(4.dp),
        color = black40
    ) {
        Text(
            text = text,
            modifier = Modifier.padding(horizontal = 5.dp, vertical = 5.dp),
            color = zeroBoundaryGreen,
            style = MaterialTheme.typography.labelSmall.copy(fontSize = 12.sp, fontWeight = FontWeight.Bold)
        )
    }
}
