/*
 * Builds a profile header row with a circular avatar, the user name with an optional tier badge
 * image, and a coin badge that calls the recharge callback. When tokens are about to expire, it
 * also shows a warning icon that toggles a bubble with a live countdown. The tier code is mapped
 * to a painter, and the expiry time in epoch seconds becomes an HH:mm:ss string that is refreshed
 * every second. Whether the bubble is visible lives in remembered state. That state starts from
 * TokenExpiryDismissHelper and is written back to it when the user hides the bubble.
 */
package com.android.xcompute.synos.feature.profile.components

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
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex

import com.android.xcompute.synos.core.designsystem.common.TokenExpiryDismissHelper
import com.android.xcompute.synos.core.designsystem.common.TokenExpiryText
import com.android.xcompute.synos.core.designsystem.components.atom.CoinBadge
import com.android.xcompute.synos.core.designsystem.components.atom.CoinBadgeStyle
import com.android.xcompute.synos.core.designsystem.components.image.CircleAvatar
import com.android.xcompute.synos.core.designsystem.themes.futureWhite
import com.limelight.R

//用户基本信息
//头像、名字、积分、token告警
@Composable
fun UserIdentityMolecule(
    avatarUrl: String,
    userName: String,
    subscriptionTierCode: String?,
    coinBalance: Long,
    expiringSoonAmount: Int?,
    expiringSoonAt: Long?,
    onRechargeClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The same context is used twice: once to read the persisted dismissed flag when the state is
    // first created, and again in the click handler to persist a dismissal.
    val context = LocalContext.current
    // 识别设置页是否开启
    var showExpiryBubble by remember { mutableStateOf(!TokenExpiryDismissHelper.isDismissed(context)) }
    val tokenExpiryDesc = stringResource(R.string.token_expiry_warning)
    // The result is null for any tier code not in the mapping, and in that case the badge and its
    // leading spacer are left out.
    val vipBadgePainter = rememberVipBadgePainter(subscriptionTierCode)
    // IntrinsicSize.Min sizes the row to its children's intrinsic height, so the avatar and the
    // text column share one height measure.
    Row(
        modifier = modifier
            .height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        CircleAvatar(
            imageUrl = avatarUrl,
            size = 60.dp
        )
        Spacer(modifier = Modifier.width(20.dp))
        // weight(1f) gives the column whatever width remains after the 60dp avatar and the 20dp
        // spacer, which is what limits how wide the name can get.
        Column(
            modifier = Modifier
                .wrapContentHeight()
                .weight(1f),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.wrapContentWidth()
            ) {
                // Because soft wrapping is off and only one line is allowed, a long name is cut
                // with an ellipsis instead of growing the header.
                Text(
                    text = userName,
                    color = futureWhite,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1
                )
                if (vipBadgePainter != null) {
                    Spacer(modifier = Modifier.width(6.dp))
                    Image(
                        painter = vipBadgePainter,
                        contentDescription = null,
                        modifier = Modifier
                            .height(20.dp)
                            .wrapContentWidth()
                    )
                }
            }
            Spacer(modifier = Modifier.height(5.dp))
            Row(
                modifier = Modifier
                    .wrapContentHeight(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // This leading spacer shifts the coin row 12dp to the right of the name's start
                // edge.
                Spacer(modifier = Modifier.width(12.dp))
                // CoinBadge - 深色模式
                CoinBadge(
                    amount = coinBalance,
                    onClick = onRechargeClick,
                    style = CoinBadgeStyle.Dark
                )
                Spacer(modifier = Modifier.width(8.dp))
                // Token 过期提示：气泡绝对定位在感叹号下方，点击感叹号切换气泡显示。
                // Show if we have valid balance and expiry time
                if (expiringSoonAmount != null && expiringSoonAt != null && expiringSoonAmount > 0) {
                    // The bubble is drawn outside this 27dp box, so the high zIndex is what lets
                    // it paint above sibling content instead of under it.
                    Box(
                        modifier = Modifier
                            .size(27.dp)
                            .zIndex(100f),
                        contentAlignment = Alignment.TopCenter
                    ) {
                        // The interaction source is passed with indication null, so tapping the
                        // icon shows no ripple or press effect.
                        val interactionSource = remember { MutableInteractionSource() }
                        Image(
                            imageVector = ImageVector.vectorResource(id = R.drawable.ic_token_warning),
                            contentDescription = tokenExpiryDesc,
                            modifier = Modifier
                                .size(27.dp)
                                .clickable(
                                    interactionSource = interactionSource,
                                    indication = null,
                                    onClick = { 
                                        showExpiryBubble = !showExpiryBubble
                                        // 点击一次消失后、永久保持消失状态
                                        if (!showExpiryBubble) {
                                            // Only a tap that hides the bubble is persisted.
                                            // Tapping again shows it for the current composition,
                                            // but a fresh composition reads the dismissed flag and
                                            // starts with the bubble hidden.
                                            TokenExpiryDismissHelper.dismiss(context)
                                        }
                                    }
                                )
                        )
                        // Ensure bubble counts only if > 0
                        if (expiringSoonAmount > 0 && showExpiryBubble) {
                            // rememberCountdown is only called while the bubble is shown, so the
                            // one-second ticker runs only then. Unbounded wrapContentSize lets the
                            // bubble be wider than the 27dp box, and the 48dp offset from the box
                            // top leaves a 21dp gap below the icon.
                            TokenExpiryBubble(
                                tokens = expiringSoonAmount,
                                expiryTime = rememberCountdown(expiringSoonAt),
                                modifier = Modifier
                                    .align(Alignment.TopCenter)
                                    .wrapContentSize(unbounded = true)
                                    .offset(y = 48.dp)
                                    .zIndex(1000f)
                            )
                        }
                    }
                }
            }
        }
    }
}

// 标签气泡，顶部倒三角形
@Composable
private fun TokenExpiryBubble(
    tokens: Int,
    expiryTime: String,
    modifier: Modifier = Modifier
) {
    // IntrinsicSize.Max makes the column as wide as its widest child at full size, which keeps the
    // text from wrapping and lets the triangle center over the body.
    Column(
        modifier = modifier.width(IntrinsicSize.Max),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Triangle
        Image(
            imageVector = ImageVector.vectorResource(id = R.drawable.ic_triangle),
            contentDescription = null,
            modifier = Modifier
                .size(width = 12.dp, height = 6.dp)
                .graphicsLayer(rotationZ = 0f)
                .offset(y = 1.dp), 
            colorFilter = ColorFilter.tint(Color(0xFF5A57FF))
        )
        
        // Body
        Box(
            modifier = Modifier
                .background(Color(0xFF5A57FF), RoundedCornerShape(4.dp))
                .padding(horizontal = 10.dp, vertical = 6.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // The bubble body only supplies the colored rounded background and padding. The token
            // count and countdown string are passed through unchanged.
            TokenExpiryText(tokens = tokens, expiryTime = expiryTime)
        }
    }
}

/**
 * The tier code is trimmed, then matched exactly and case-sensitively. For example, " VIP Pro "
 * selects the pro drawable, while "vip" or null gives no badge.
 */
@Composable
private fun rememberVipBadgePainter(tierCode: String?): Painter? {
    // The Elvis return runs before painterResource, because that call needs a real resource id.
    val drawableRes = when (tierCode?.trim()) {
        "VIP" -> R.drawable.ic_vip_header
        "VIP Pro" -> R.drawable.ic_vip_pro_header
        "VIP Pro Max" -> R.drawable.ic_vip_max_header
        else -> null
    } ?: return null
    return painterResource(drawableRes)
}

/**
 * expiresAt is treated as epoch seconds and multiplied by 1000 before it is compared with the
 * current time in milliseconds.
 */
private fun formatCountdown(expiresAt: Long): String {
    val nowMs = System.currentTimeMillis()
    val expireMs = expiresAt * 1000
    val diff = expireMs - nowMs
    // An expiry at or before now always shows as zeros rather than a negative duration.
    if (diff <= 0) return "00:00:00"
    // HH:mm:ss format
    val hours = java.util.concurrent.TimeUnit.MILLISECONDS.toHours(diff)
    val minutes = java.util.concurrent.TimeUnit.MILLISECONDS.toMinutes(diff) % 60
    val seconds = java.util.concurrent.TimeUnit.MILLISECONDS.toSeconds(diff) % 60
    return String.format(java.util.Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds)
}

@Composable
private fun rememberCountdown(expiresAt: Long?): String {
    // A null expiry returns an empty string without creating any state or starting the timer.
    if (expiresAt == null) return ""
    // Use a simple composable state that updates every second
    var timeString by androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf(formatCountdown(expiresAt)) }
    
    // The effect is keyed on expiresAt, so a new expiry value cancels the running loop and starts
    // a fresh one. The loop also stops when this composable leaves composition.
    androidx.compose.runtime.LaunchedEffect(expiresAt) {
        while (true) {
            // The loop keeps writing every second even after the countdown reaches "00:00:00", and
            // it only ends through cancellation.
            timeString = formatCountdown(expiresAt)
            kotlinx.coroutines.delay(1000)
        }
    }
    // Because the returned value is read from state, each write by the loop recomposes the caller
    // and the bubble shows the new time.
    return timeString
}
