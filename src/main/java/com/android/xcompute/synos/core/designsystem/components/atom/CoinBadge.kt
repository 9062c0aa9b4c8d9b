/*
 * Draws a pill-shaped badge showing a coin amount, with a token image behind its right end. The
 * amount gets thousands separators, the style picks a light or dark palette and drawable set, and
 * an amount threshold of 60 picks both the token image and how far the pill shifts left over it.
 * An optional click handler makes the whole badge tappable with no visual press indication.
 */
package com.android.xcompute.synos.core.designsystem.components.atom

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.android.xcompute.synos.core.designsystem.themes.chargeToken
import com.android.xcompute.synos.core.designsystem.themes.color474752
import com.android.xcompute.synos.core.designsystem.themes.emberRealmBlack
import com.android.xcompute.synos.core.designsystem.themes.futureWhite
import com.limelight.R

import java.text.NumberFormat
import java.util.Locale

/**
 * The caller's modifier is applied before the click handling, so caller padding sits outside the
 * tappable area and the size it sets bounds both the token image and the pill.
 */
@Composable
fun CoinBadge(
    amount: Long,
    style: CoinBadgeStyle = CoinBadgeStyle.Light,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
) {
    // Only Light counts as light; any other style value gets the dark palette and the non-light
    // drawables.
    val isLight = style == CoinBadgeStyle.Light

    // Light gives a futureWhite pill with emberRealmBlack text, and the dark palette gives a
    // color474752 pill with futureWhite text.
    val containerColor = if (isLight) futureWhite else color474752
    val contentColor = if (isLight) emberRealmBlack else futureWhite
    val iconBackground = if (isLight) futureWhite else color474752
    val iconTint = if (isLight) emberRealmBlack else futureWhite

    // US-style formatting with thousands separators (e.g., 2100 -> "2,100")
    val formattedAmount = NumberFormat.getNumberInstance(Locale.US).format(amount)

    val shape = RoundedCornerShape(20.dp)
    val coinShape = RoundedCornerShape(topEnd = 25.dp, bottomEnd = 25.dp)
    val height = 28.dp

    // The pill is pushed left by this amount so more or less of the token shows past its right
    // end, for example 60 shifts it 14.dp and 59 shifts it 20.dp. Zero and negative amounts also
    // take the 20.dp branch.
    val halfOverlapAmount = if (amount >= 60) 14.dp else 20.dp
    if (amount < 60) chargeToken

    // Passing indication = null removes the ripple. Keying the remembered lambda on onClick keeps
    // the same lambda across recompositions until the caller passes a new one.
    val clickableModifier = if (onClick != null) {
        Modifier.clickable(
            interactionSource = remember { MutableInteractionSource() },
            indication = null,
            onClick = remember(onClick) { { onClick() } }
        )
    } else {
        Modifier
    }

    // CenterEnd lines up the right edges of the token image and the pill. The pill comes later in
    // the block, so it is drawn on top of the token.
    Box(
        modifier = modifier.then(clickableModifier),
        contentAlignment = Alignment.CenterEnd,
    ) {
        // Uses the same 60 threshold as the offset, so the image choice and the overlap always
        // change together.
        if (amount >= 60) {
            Box(
                contentAlignment = Alignment.Center
            ) {
                // The image is 28.dp + 12.dp = 40.dp tall, taller than the pill. Centered
                // vertically, it sticks out 6.dp above and below the pill.
                Image(
                    painter = painterResource(
                        id = if (isLight) R.drawable.ic_charge_token2_light
                        else R.drawable.ic_charge_token2
                    ),
                    contentDescription = null,
                    modifier = Modifier
                        .height(height + 12.dp)
                        .width(33.dp)
                        .shadow(
                            elevation = 8.dp,
                            ambientColor = Color.Black.copy(alpha = 0.3f),
                            spotColor = Color.Black.copy(alpha = 0.25f)
                        ),
                )
            }
        } else {
            // Same size and shadow as the branch above; only the drawable pair differs.
            Box(
                contentAlignment = Alignment.Center
            ) {
                Image(
                    painter = painterResource(
                        id = if (isLight) R.drawable.ic_charge_token_light
                        else R.drawable.ic_charge_token
                    ),
                    contentDescription = null,
                    modifier = Modifier
                        .height(height + 12.dp)
                        .width(33.dp)
                        .shadow(
                            elevation = 8.dp,
                            ambientColor = Color.Black.copy(alpha = 0.3f),
                            spotColor = Color.Black.copy(alpha = 0.25f)
                        ),
                )
            }
        }

        // The shadow comes before clip so it is not cut off by the rounded shape. widthIn sets
        // only a minimum, so a one-digit amount still gives a 50.dp pill while long amounts make
        // it wider.
        Box(
            modifier = Modifier
                .height(height)
                .offset(x = -halfOverlapAmount)
                .shadow(
                    elevation = 16.dp,
                    shape = shape,
                    ambientColor = Color.Black.copy(alpha = 0.25f),
                    spotColor = Color.Black.copy(alpha = 0.2f)
                )
                .widthIn(min = 50.dp)
                .clip(shape)
                .background(containerColor),
            contentAlignment = Alignment.TopStart,
        ) {
            // The 4.dp vertical padding fits inside the fixed 28.dp height, which leaves 20.dp for
            // the icon and text row.
            Row(
                modifier = Modifier.padding(
                    start = 6.dp,
                    top = 4.dp,
                    end = 6.dp,
                    bottom = 4.dp
                ),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // The coin vector is drawn at its own size with no tint, so it looks the same in
                // both styles.
                Image(
                    imageVector = ImageVector.vectorResource(id = R.drawable.ic_game_coin),
                    contentDescription = null,
                )
                Spacer(modifier = Modifier.width(5.dp))
                // A single line keeps long formatted amounts from wrapping inside the fixed-height
                // pill.
                Text(
                    text = formattedAmount,
                    maxLines = 1,
                    style = TextStyle(
                        color = contentColor,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold
                    )
                )
            }
        }
    }
}
