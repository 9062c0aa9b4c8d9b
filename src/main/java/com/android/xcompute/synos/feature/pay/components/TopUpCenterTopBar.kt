/*
 * Lays out a one-row top bar with a fixed-width back button, a title that takes the leftover
 * width, and a trailing slot of the same fixed width. The caller supplies both click callbacks.
 * The composable keeps no state of its own, and both colors default to emberRealmBlack.
 */
package com.android.xcompute.synos.feature.pay.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.android.xcompute.synos.core.designsystem.themes.emberRealmBlack
import com.limelight.R

/**
 * Top bar for Top Up Center screens: back button and centered semi-bold title. Optionally
 * renders a trailing history icon button ([showHistoryIcon]); when hidden, a width-matched spacer
 * keeps the title centered.
 */
@Composable
fun TopUpCenterTopBar(
    title: String = stringResource(R.string.top_up_center),
    showHistoryIcon: Boolean = false,
    onBackClick: () -> Unit,
    onHistoryClick: (() -> Unit)? = null,
    iconTint: Color = emberRealmBlack,
    titleColor: Color = emberRealmBlack,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier comes first, then full width and the status-bar inset padding. The
    // 56dp height applies inside that padding, so the row's total height is the inset plus 56dp.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .height(56.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The 48dp width matches the trailing slot, so the weighted title stays centered in the
        // row.
        IconButton(
            onClick = onBackClick,
            modifier = Modifier.width(48.dp),
        ) {
            Icon(
                imageVector = ImageVector.vectorResource(R.drawable.ic_back),
                contentDescription = stringResource(R.string.back),
                tint = iconTint,
            )
        }
        // weight(1f) gives the title all the width left after the two 48dp slots. On a 360dp row
        // that is 264dp, and the text is centered within it.
        Text(
            text = title,
            color = titleColor,
            fontSize = 17.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            modifier = Modifier.weight(1f),
        )
        // The history button appears only when the flag is true and a callback exists. A true flag
        // with a null onHistoryClick falls through to the spacer, so the icon never shows without
        // a handler.
        if (showHistoryIcon && onHistoryClick != null) {
            IconButton(
                onClick = onHistoryClick,
                modifier = Modifier.width(48.dp),
            ) {
                Icon(
                    painter = painterResource(R.drawable.ic_sub_history),
                    contentDescription = stringResource(R.string.history),
                    tint = iconTint,
                )
            }
        } else {
            // Keeps title centered with the back-icon width matched.
            Spacer(modifier = Modifier.width(48.dp))
        }
    }
}
