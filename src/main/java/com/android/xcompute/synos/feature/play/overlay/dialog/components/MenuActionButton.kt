/*
 * Draws a clickable menu tile that fills its parent, with an icon stacked above a semibold text
 * label, using colors from GameMenuTokens and sizes from the refBaseline helpers. The caller
 * supplies the painter, label text and click handler. iconModifier applies only to the image,
 * while modifier applies to the whole tile.
 */
package com.android.xcompute.synos.feature.play.overlay.dialog.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.text.font.FontWeight
import com.android.xcompute.synos.feature.play.overlay.theme.GameMenuTokens.Colors
import com.android.xcompute.synos.feature.play.overlay.theme.refBaselineDp
import com.android.xcompute.synos.feature.play.overlay.theme.refBaselineSp

@Composable
internal fun MenuActionButton(
    content: String,
    iconPainter: Painter,
    onClick: () -> Unit,
    iconModifier: Modifier = Modifier,
    modifier: Modifier = Modifier
) {
    // The caller's modifier comes first in the chain, so anything it adds, such as padding, sits
    // outside the filled background and the click area. The tile then takes all the height and
    // width its parent allows.
    Box(
        modifier = modifier
            .fillMaxHeight()
            .fillMaxWidth()
            .background(Colors.backgroundActionBar)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // The column wraps its content, so the Box's center alignment centers the icon and label
        // together as one group.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The null description leaves the label below as the only text naming the action.
            Image(
                painter = iconPainter,
                contentDescription = null,
                modifier = iconModifier
            )
            Spacer(modifier = Modifier.height(refBaselineDp(12.65625f)))
            Text(
                text = content,
                color = Colors.textActionButton,
                fontSize = refBaselineSp(29.53125f),
                fontWeight = FontWeight.SemiBold
            )
        }
    }
}
