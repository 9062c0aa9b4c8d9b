/*
 * Draws a compact clickable action made of a small icon followed by a one-line label, both in the
 * same tint, inside a row clipped to diagonalCutShape. Callers supply the icon, label and click
 * handler, and may override modifier and tint.
 */
package com.android.xcompute.synos.core.designsystem.components.icon

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.android.xcompute.synos.core.designsystem.themes.black60
import com.android.xcompute.synos.core.designsystem.themes.diagonalCutShape

@Composable
fun ActionIcon(
    icon: ImageVector,
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    tint: Color = black60,
) {

    // Clip comes before clickable so the click ripple is drawn inside the cut shape. Padding comes
    // after the size limits, so the 32 by 44 dp minimum includes the 5 dp inset, which leaves at
    // least 22 by 34 dp for content.
    Row(
        modifier = modifier
            .clip(diagonalCutShape)
            .clickable(onClick = onClick)
            .heightIn(min = 32.dp)
            .widthIn(min = 44.dp)
            .padding(5.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(modifier = Modifier.size(15.dp), contentAlignment = Alignment.Center) {
            // A null content description marks the icon as decorative, so only the label is read
            // as text.
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(15.dp),
                tint = tint
            )
        }
        Spacer(Modifier.width(6.dp))
        // Because softWrap is off and maxLines is 1, a long label stays on one line and ends in an
        // ellipsis when the row is too narrow.
        Text(
            text = label,
            color = tint,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Start,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1
        )
    }
}
