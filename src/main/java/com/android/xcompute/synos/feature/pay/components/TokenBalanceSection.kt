/*
 * Renders a token balance card: a label, the balance with a tokens suffix, an optional warning
 * icon that toggles a bubble counting down to a token expiry, a playtime line, and a usage-log
 * button pinned to the top right. Whether the bubble shows starts from TokenExpiryDismissHelper's
 * stored dismissed flag, and hiding it through the icon records a dismissal. The bubble text comes
 * from rememberCountdown, which recomputes formatCountdown every second from a Unix-seconds
 * timestamp while the bubble is composed. zIndex layering and unbounded wrapping let the bubble
 * draw outside the icon's 27dp box and above the rows below it.
 */
package com.android.xcompute.synos.feature.pay.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.android.xcompute.synos.core.designsystem.common.TokenExpiryDismissHelper
import com.android.xcompute.synos.core.designsystem.common.TokenExpiryText
import com.android.xcompute.synos.core.designsystem.themes.tokenAmountPurple
import com.android.xcompute.synos.core.designsystem.themes.tokenLabelPurple
import com.android.xcompute.synos.core.designsystem.themes.tokenLightPurple
import com.android.xcompute.synos.core.designsystem.themes.tokenPlaytimePurple
import com.android.xcompute.synos.core.platform.util.toNumberString
import com.limelight.R
import kotlinx.coroutines.delay
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Token balance section displaying current balance and exchanged playtime
 *
 * @param currentBalance Current token balance
 * @param playtimeHours Exchanged playtime in hours
 * @param expiringSoonAmount Number of tokens expiring soon (optional)
 * @param expiringSoonAt Unix timestamp when tokens expire (optional)
 * @param onUsageLogClick Callback when usage log button is clicked
 * @param modifier Modifier for the component
 */
@Composable
fun TokenBalanceSection(
    currentBalance: Int,
    playtimeHours: Double,
    expiringSoonAmount: Int? = null,
    expiringSoonAt: Long? = null,
    onUsageLogClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // The stored flag is read only when this state is first remembered, so a dismissal made
    // elsewhere does not change it while this composable stays in composition.
    var showExpiryBubble by remember { mutableStateOf(!TokenExpiryDismissHelper.isDismissed(context)) }

    // Resolved here in composable scope, so the Image below only passes the already-resolved
    // string as its content description.
    val warningDescription = stringResource(R.string.token_expiry_warning)

    Box(
        modifier = modifier.fillMaxWidth(),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 28.dp)
                    .padding(top = 16.dp, bottom = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Label
            Text(
                text = stringResource(R.string.current_balance),
                color = tokenLightPurple,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
            )

            Spacer(modifier = Modifier.height(4.dp))

            // Balance display row
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Bottom,
                modifier = Modifier.zIndex(100f),
            ) {
                Text(
                    text = currentBalance.toNumberString(),
                    color = tokenAmountPurple,
                    fontSize = 50.sp,
                    fontWeight = FontWeight.Black,
                )

                Spacer(modifier = Modifier.width(8.dp))

                Text(
                    text = stringResource(R.string.tokens),
                    color = tokenLabelPurple,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(bottom = 12.dp),
                )

                Spacer(modifier = Modifier.width(8.dp))

                // The icon and bubble appear only with a positive amount and a non-null timestamp.
                // A zero or negative amount, or a missing timestamp, hides both.
                if (expiringSoonAmount != null && expiringSoonAt != null && expiringSoonAmount > 0) {
                    Box(
                        modifier =
                            Modifier
                                .size(27.dp)
                                .offset(y = (-10).dp)
                                .zIndex(100f),
                        contentAlignment = Alignment.TopCenter,
                    ) {
                        Image(
                            imageVector = ImageVector.vectorResource(R.drawable.ic_token_warning),
                            contentDescription = warningDescription,
                            modifier =
                                Modifier
                                    .size(27.dp)
                                    .clickable(
                                        interactionSource = remember { MutableInteractionSource() },
                                        indication = null,
                                    ) {
                                        // Each tap flips visibility. A dismissal is stored only
                                        // when the bubble is hidden, and showing it again does not
                                        // clear that stored flag.
                                        showExpiryBubble = !showExpiryBubble
                                        if (!showExpiryBubble) {
                                            TokenExpiryDismissHelper.dismiss(context)
                                        }
                                    },
                        )

                        // The amount is already known to be positive here, so whether the bubble
                        // renders depends on showExpiryBubble.
                        val amount = expiringSoonAmount
                        if (amount > 0 && showExpiryBubble) {
                            // rememberCountdown is called only while the bubble shows, so its
                            // state and ticking effect start when the bubble appears and are
                            // dropped when it is hidden. Unbounded wrapping lets the bubble be
                            // wider than the 27dp box, and the 48dp offset places it below the
                            // icon.
                            TokenExpiryBubble(
                                tokens = amount,
                                expiryTime = rememberCountdown(expiringSoonAt),
                                modifier =
                                    Modifier
                                        .align(Alignment.TopCenter)
                                        .wrapContentSize(unbounded = true)
                                        .offset(y = 48.dp)
                                        .zIndex(1000f),
                            )
                        }
                    }
                }
            }

            Spacer(modifier = Modifier.height(4.dp))

            // Exchanged Playtime row
            Text(
                text = stringResource(R.string.playtime_hours, playtimeHours),
                color = tokenPlaytimePurple,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
            )
        }

        // Usage log button at top right
        UsageLogButton(
            onClick = onUsageLogClick,
            modifier =
                Modifier
                    .align(Alignment.TopEnd),
        )
    }
}

/**
 * Draws a pointer triangle above a rounded box that holds the expiry text. IntrinsicSize.Max sizes
 * the column to its widest child, so the centered triangle sits over the middle of the box.
 */
@Composable
private fun TokenExpiryBubble(
    tokens: Int,
    expiryTime: String,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.width(IntrinsicSize.Max),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The 1dp downward offset makes the triangle overlap the box's top edge, so no gap shows
        // between the two same-colored shapes.
        Image(
            imageVector = ImageVector.vectorResource(R.drawable.ic_triangle),
            contentDescription = null,
            modifier = Modifier.size(12.dp, 6.dp).graphicsLayer(rotationZ = 0f).offset(y = 1.dp),
            colorFilter = ColorFilter.tint(Color(0xFF5A57FF)),
        )
        Box(
            modifier =
                Modifier
                    .background(
                        color = Color(0xFF5A57FF),
                        shape = RoundedCornerShape(4.dp),
                    )
                    .padding(horizontal = 10.dp, vertical = 6.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            TokenExpiryText(tokens, expiryTime)
        }
    }
}

/**
 * Only the left corners are rounded, so the button sits flush against the card's right edge.
 */
@Composable
private fun UsageLogButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Clipping comes before background and clickable, so the fill and touch feedback follow the
    // rounded shape. Clickable comes before padding, so the padded area also responds to taps.
    Box(
        modifier =
            modifier
                .clip(
                    RoundedCornerShape(
                        topStart = 20.dp,
                        topEnd = 0.dp,
                        bottomEnd = 0.dp,
                        bottomStart = 20.dp,
                    ),
                )
                .background(color = Color(0xE544478B))
                .clickable(onClick = onClick)
                .padding(horizontal = 14.dp, vertical = 2.dp),
    ) {
        Text(
            text = stringResource(R.string.usage_log),
            color = tokenLightPurple,
            fontSize = 10.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/**
 * Returns an empty string for a null timestamp and never starts a timer in that case. Otherwise it
 * returns a value that recomposes callers once per second.
 */
@Composable
private fun rememberCountdown(expiresAt: Long?): String {
    if (expiresAt == null) {
        return ""
    }

    // Seeded with an immediate calculation, so the first frame shows a real value instead of
    // waiting for the effect's first tick.
    var countdown by remember { mutableStateOf(formatCountdown(expiresAt)) }

    // Keyed on the timestamp, so a new expiry cancels the old loop and starts one that writes the
    // new value at once. The loop ends only when this call leaves composition.
    LaunchedEffect(expiresAt) {
        while (true) {
            countdown = formatCountdown(expiresAt)
            // The wait follows the formatting work, so ticks drift slightly past one second each.
            delay(1000)
        }
    }

    return countdown
}

private fun formatCountdown(expiresAt: Long): String {
    // The timestamp is in seconds and is scaled to milliseconds before subtracting the current
    // time. For example, an expiry 3725 seconds from now gives 3,725,000 ms.
    val millis = expiresAt * 1000 - System.currentTimeMillis()
    // Any moment at or after the expiry shows a zeroed clock rather than negative numbers.
    if (millis <= 0) return "00:00:00"

    // Hours are not wrapped by 24, so 50 hours left shows as 50, and more than 99 hours takes
    // three digits.
    val hours = TimeUnit.MILLISECONDS.toHours(millis)
    // Continuing the example, 3,725,000 ms gives 1 hour, 62 % 60 = 2 minutes, and 3725 % 60 = 5
    // seconds, which formats as "01:02:05".
    val minutes = TimeUnit.MILLISECONDS.toMinutes(millis) % 60
    val seconds = TimeUnit.MILLISECONDS.toSeconds(millis) % 60

    // The default locale is passed, so the digits follow the device's locale conventions.
    return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds)
}
