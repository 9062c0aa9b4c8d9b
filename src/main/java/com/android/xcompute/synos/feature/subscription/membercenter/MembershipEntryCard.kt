/*
 * Renders a tappable membership card and derives its text from a subscription tier code and an
 * expiry timestamp. MembershipEntryCard chooses its title and subtitle by isActive. It calls
 * membershipTierDisplayName for the tier title and formatMembershipExpiryDate for the expiry line.
 * It then stacks a background image under a row holding an icon, a text column and a join badge,
 * and the whole card forwards taps to onClick.
 */
package com.android.xcompute.synos.feature.subscription.membercenter

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.android.xcompute.synos.core.designsystem.themes.AutoSizeText
import com.limelight.R

@Composable
fun MembershipEntryCard(
    subscriptionTierCode: String,
    subscriptionExpiryTime: String,
    isActive: Boolean = true,
    onClick: () -> Unit,
    cardHeight: Dp = 106.dp,
    modifier: Modifier = Modifier,
) {
    // An inactive card ignores the tier code and shows the generic member-center title instead of
    // a tier name.
    val title = if (isActive) {
        membershipTierDisplayName(subscriptionTierCode)
    } else {
        stringResource(R.string.member_center)
    }
    val formattedExpiryTime = formatMembershipExpiryDate(subscriptionExpiryTime)
    // Only the active branch puts the formatted date into the format string; the inactive subtitle
    // is the fixed benefits text.
    val subtitle = if (isActive) {
        stringResource(R.string.subscription_expiry_time_format, formattedExpiryTime)
    } else {
        stringResource(R.string.profile_member_benefits)
    }
    // clip comes before clickable so the press ripple stays inside the 10dp rounded corners. With
    // the default 106dp height and 14dp vertical padding, 78dp is left for the 64dp icon.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(cardHeight)
            .clip(RoundedCornerShape(10.dp))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.TopStart,
    ) {
        // It is drawn first in the Box, so it sits beneath the Row. FillBounds stretches it to any
        // cardHeight without keeping its aspect ratio.
        Image(
            painter = painterResource(R.drawable.synos_ic_sub_background),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.FillBounds,
        )

        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 14.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Image(
                painter = painterResource(R.drawable.synos_ic_sub_left_btn),
                contentDescription = null,
                modifier = Modifier.size(64.dp),
                contentScale = ContentScale.FillBounds,
            )

            // weight(1f) gives the text column the width left after the 64dp icon, the 88dp badge
            // and two 12dp gaps.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(7.dp),
                horizontalAlignment = Alignment.Start,
            ) {

                val digitalBrush = Brush.linearGradient(
                    colors = listOf(
                        Color.White,
                        Color(0xFFFFF3DD),
                        Color(0xFFF2D39C),
                    ),
                )

                // The color is left unspecified and the fill comes from the gradient brush passed
                // in style.
                AutoSizeText(
                    text = title,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Black,
                    color = Color.Unspecified,
                    modifier = Modifier.fillMaxWidth(),
                    maxLines = 1,
                    minFontSize = 14.sp,
                    style = TextStyle(brush = digitalBrush)
                )


                // Longer subtitles are cut off after two lines with no ellipsis.
                Text(
                    text = subtitle,
                    modifier = Modifier.fillMaxWidth(),
                    color = Color.White.copy(alpha = 0.88f),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                    lineHeight = 16.sp,
                    maxLines = 2,
                    overflow = TextOverflow.Clip,
                )
            }

            // The badge's label is centered over its background image; it has no click handler, so
            // taps on it reach the card's clickable.
            Box(
                modifier = Modifier.width(88.dp).height(38.dp),
                contentAlignment = Alignment.Center,
            ) {
                Image(
                    painter = painterResource(R.drawable.synos_ic_sub_entry_right_btn),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.FillBounds,
                )
                AutoSizeText(
                    text = stringResource(R.string.join),
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Black,
                    color = Color.Black,
                    maxLines = 1,
                    minFontSize = 12.sp,
                )
            }
        }
    }
}

/**
 * Matches substrings after trimming and lowercasing, and the first match wins. Any code containing
 * max maps to the pro max title before the pro check runs, so "pro vip" gives the pro title. An
 * unmatched or empty code falls back to the member-center title, and the function is Composable
 * because stringResource reads the current resources.
 */
@Composable
fun membershipTierDisplayName(subscriptionTierCode: String): String {
    val normalized = subscriptionTierCode.trim().lowercase()
    return when {
        normalized.contains("pro max") ||
            normalized.contains("promax") ||
            normalized.contains("max") -> stringResource(R.string.subscription_plan_pro_max_title)

        normalized.contains("pro") -> stringResource(R.string.subscription_plan_pro_month_title)
        normalized.contains("vip") -> stringResource(R.string.subscription_plan_month_title)
        else -> stringResource(R.string.member_center)
    }
}

// Keeps only the date part of a "date'T'time" or "date time" timestamp.
fun formatMembershipExpiryDate(expiryTime: String): String {
    // substringBefore returns the whole string when there is no T, so the later fallbacks run only
    // when the part before the first T is blank. For example, a value like D'T'H gives D.
    val datePart = expiryTime
        .substringBefore('T')
        .ifBlank { expiryTime.substringBefore(' ') }
        .ifBlank { expiryTime }
    // Blank input, including an empty string, comes out as a dash.
    return datePart.ifBlank { "-" }
}
