/*
 * Shows a small white semibold one-line notice that a given number of tokens expire after the
 * given time.
 */
package com.android.xcompute.synos.core.designsystem.common

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
fun TokenExpiryText(tokens: Int, expiryTime: String) {
    // The expiry time is inserted verbatim, so callers must format it; the token count prints as a
    // raw Int, e.g. 50.
    Text(
        text = "$tokens 彩币将在 $expiryTime 后到期",
        color = Color.White,
        fontSize = 11.sp,
        fontWeight = FontWeight.SemiBold
    )
}
