/*
 * Builds a notification permission prompt as a composable lambda that must run inside a
 * BoxWithConstraintsScope, since the card width is taken from that scope's maxWidth. The card
 * stacks an icon, a title, a message, two hint lines, and then a confirm button above a cancel
 * button, all centered. In the card's modifier chain, the shadow comes before the clip and uses
 * clip = false, so it is drawn outside the rounded corners; the clip comes before the background
 * so the fill follows the 8dp corners. The padding comes last, so the content sits inside the
 * border.
 */
package com.limelight.ui.library

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * This returns a lambda instead of drawing directly, so nothing renders until the caller invokes
 * it with a BoxWithConstraintsScope receiver. The strings and callbacks are captured at the moment
 * this function is called.
 */
internal fun NotificationPermissionDialogContent(
    title: String,
    message: String,
    confirmText: String,
    onConfirm: () -> Unit,
    cancelText: String,
    onDismiss: () -> Unit,
    readyHint: String,
    statusHint: String,
): @Composable BoxWithConstraintsScope.() -> Unit = {
    // The dialog is at most 364dp wide, narrower on small screens.
    val dialogWidth = minOf(maxWidth, 364.dp)
    val dialogShape = RoundedCornerShape(8.dp)
    val dialogModifier = Modifier
        .width(dialogWidth)
        .shadow(elevation = 22.dp, shape = dialogShape, clip = false)
        .clip(dialogShape)
        .background(Color(0xFFF5F7FA))
        .border(1.dp, Color.White.copy(alpha = 0.86f), dialogShape)
        .padding(horizontal = 22.dp, vertical = 24.dp)

    Column(
        modifier = dialogModifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        NotificationPermissionIcon()
        Spacer(modifier = Modifier.height(16.dp))
        // The title fills the full width so that TextAlign.Center centers each wrapped line across
        // the whole card, not just within the text's own width.
        Text(
            text = title,
            color = Color(0xFF111111),
            fontSize = 22.sp,
            fontWeight = FontWeight.Black,
            textAlign = TextAlign.Center,
            lineHeight = 27.sp,
            modifier = Modifier.fillMaxWidth(),
        )
        Spacer(modifier = Modifier.height(10.dp))
        Text(
            text = message,
            color = Color(0xFF5C6670),
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
            lineHeight = 21.sp,
            modifier = Modifier.fillMaxWidth(),
        )
        Spacer(modifier = Modifier.height(18.dp))
        // This inner column has no fillMaxWidth, so it wraps to its widest hint, and the outer
        // column then centers that block. The two hints therefore stay left-aligned with each
        // other while the group as a whole sits centered.
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            NotificationPermissionBenefit(text = readyHint)
            NotificationPermissionBenefit(text = statusHint)
        }
        Spacer(modifier = Modifier.height(22.dp))
        // The callbacks are passed through unchanged, and nothing here closes the dialog. Whatever
        // onConfirm or onDismiss does is the only effect of the click.
        NotificationPermissionPrimaryButton(text = confirmText, onClick = onConfirm)
        Spacer(modifier = Modifier.height(10.dp))
        NotificationPermissionSecondaryButton(text = cancelText, onClick = onDismiss)
    }
}
