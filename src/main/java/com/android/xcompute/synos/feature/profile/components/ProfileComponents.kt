/*
 * Builds the profile screen header: a cover drawn from the avatar image under a gradient, then an
 * identity block, a row of three counts and a row of four tappable action icons. ProfileHeader
 * reads all of its data from one UserProfile and passes the click callbacks on. It wires
 * onTokenClick to both the recharge action in the identity block and the purchase icon. StatItem
 * and ProfileActionItem are the cells for the two rows; they hold no state and render only what
 * they are passed.
 */
package com.android.xcompute.synos.feature.profile.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex

import com.android.xcompute.synos.core.designsystem.components.image.NetworkImage
import com.android.xcompute.synos.core.designsystem.themes.Gradient
import com.android.xcompute.synos.core.designsystem.themes.emberRealmBlack
import com.android.xcompute.synos.core.designsystem.themes.futureWhite
import com.android.xcompute.synos.core.model.profile.UserProfile
import com.android.xcompute.synos.core.platform.util.toCompactString
import com.limelight.R

@Composable
fun ProfileHeader(
    user: UserProfile,
    onTokenClick: () -> Unit,
    onGameSavesClick: () -> Unit,
    onInviteClick: () -> Unit,
    onQGroupClick: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // IntrinsicSize.Min makes the box only as tall as its children need, which gives the gradient
    // overlay's fillMaxSize a bounded height to fill rather than the whole screen.
    Box(
        modifier =
            modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Min)
                .background(emberRealmBlack),
        contentAlignment = Alignment.TopStart,
    ) {
        // With an empty avatarUrl neither the cover nor the gradient is drawn, so only the
        // emberRealmBlack background shows behind the content; UserIdentityMolecule still receives
        // the empty URL.
        if (user.avatarUrl.isNotEmpty()) {
            NetworkImage(
                imageUrl = user.avatarUrl,
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .align(Alignment.TopCenter),
            )

            // Declared after the image so it paints over it, since a Box draws later children on
            // top of earlier ones.
            Box(
                modifier =
                    Modifier
                        .fillMaxSize()
                        .background(Gradient.profileCoverGradient)
                        .align(Alignment.TopCenter),
            )
        }

        // The 100dp top padding leaves the upper part of the cover visible before the identity
        // block starts, and the 58dp bottom padding adds to the trailing 18dp spacer below the
        // actions.
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp)
                    .padding(top = 100.dp, bottom = 58.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // zIndex 4f draws this block above the stats row, which uses 1f, wherever the two
            // overlap.
            UserIdentityMolecule(
                avatarUrl = user.avatarUrl,
                userName = user.username,
                subscriptionTierCode = user.subscriptionTierCode,
                coinBalance = user.totalBalance,
                expiringSoonAmount = user.expiringSoonAmount,
                expiringSoonAt = user.expiringSoonAt,
                onRechargeClick = onTokenClick,
                modifier = Modifier.fillMaxWidth().zIndex(4f),
            )

            Spacer(modifier = Modifier.height(32.dp))

            // The weighted Spacer at the end takes all width left after the cells, dividers and
            // 14dp gaps. The cells therefore pack at the start, and the CenterHorizontally
            // alignment has no spare space to act on.
            Row(
                modifier = Modifier.fillMaxWidth().zIndex(1f),
                horizontalArrangement = Arrangement.spacedBy(14.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Counts go through toCompactString before display, so StatItem only ever receives
                // the resulting text.
                StatItem(count = user.postCount.toCompactString(), label = stringResource(R.string.profile_stat_my_posts))

                VerticalDivider(
                    modifier = Modifier.height(28.dp),
                    color = Color.White.copy(alpha = 0.3f),
                )

                StatItem(count = user.playCount.toCompactString(), label = stringResource(R.string.profile_stat_used))

                VerticalDivider(
                    modifier = Modifier.height(28.dp),
                    color = Color.White.copy(alpha = 0.3f),
                )

                StatItem(count = user.receivedLikes.toCompactString(), label = stringResource(R.string.profile_stat_likes))

                Spacer(modifier = Modifier.weight(0.5f))
            }

            Spacer(modifier = Modifier.height(18.dp))

            // Each of the four weighted items gets an equal share of the width left after three
            // 24dp gaps: on a 312dp-wide column that is (312 − 72) / 4 = 60dp per item.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(24.dp),
                verticalAlignment = Alignment.Top,
            ) {
                ProfileActionItem(
                    painter = painterResource(R.drawable.ic_profile_pruchase),
                    label = stringResource(R.string.profile_action_purchase),
                    onClick = onTokenClick,
                    modifier = Modifier.weight(1f),
                )
                ProfileActionItem(
                    painter = painterResource(R.drawable.ic_invite_other),
                    label = stringResource(R.string.profile_action_invite),
                    onClick = onInviteClick,
                    modifier = Modifier.weight(1f),
                )
                ProfileActionItem(
                    painter = painterResource(R.drawable.ic_cloud_data),
                    label = stringResource(R.string.profile_action_cloud_data),
                    onClick = onGameSavesClick,
                    modifier = Modifier.weight(1f),
                )
                // onQGroupClick defaults to an empty lambda, so unless a caller passes one, this
                // item is tappable but does nothing.
                ProfileActionItem(
                    painter = painterResource(R.drawable.synos_ic_profile_qq_group),
                    label = stringResource(R.string.profile_action_discord),
                    onClick = onQGroupClick,
                    modifier = Modifier.weight(1f),
                )
            }

            Spacer(modifier = Modifier.height(18.dp))
        }
    }
}

@Composable
fun ProfileActionItem(
    painter: Painter,
    label: String,
    onClick: () -> Unit,
    showNotificationDot: Boolean = false,
    modifier: Modifier = Modifier,
) {
    // The whole column is clickable, so the icon and the label share one touch target.
    Column(
        modifier =
            modifier.clickable(
                onClick = onClick,
            ),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // requiredSize ignores incoming constraints, so the icon stays 55dp even when the weighted
        // slot from ProfileHeader is narrower.
        Box(
            modifier = Modifier.requiredSize(55.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            Image(
                painter = painter,
                contentDescription = null,
                modifier = Modifier.requiredSize(55.dp),
            )

            if (showNotificationDot) {
                // The padding places the 8dp dot 4dp in from the top and end, and the offset then
                // moves it 3dp right and 3dp up, leaving it 1dp from each edge. Offset comes
                // before background, so the drawn circle moves with it.
                Box(
                    modifier =
                        Modifier
                            .align(Alignment.TopEnd)
                            .padding(top = 4.dp, end = 4.dp)
                            .requiredSize(8.dp)
                            .offset(x = 3.dp, y = (-3).dp)
                            .background(Color(0xFFFF3B30), CircleShape),
                )
            }
        }

        // fillMaxWidth lets TextAlign.Center center the label across the whole slot; a label
        // longer than two lines ends in an ellipsis.
        Text(
            text = label,
            modifier = Modifier.fillMaxWidth(),
            color = futureWhite,
            fontSize = 12.sp,
            textAlign = TextAlign.Center,
            lineHeight = 14.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
        )
    }
}

/**
 * StatItem takes no modifier, so its placement comes only from the parent Row's arrangement.
 */
@Composable
fun StatItem(
    count: String,
    label: String,
) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(text = count, color = futureWhite, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Text(text = label, color = futureWhite, fontSize = 10.sp)
    }
}
