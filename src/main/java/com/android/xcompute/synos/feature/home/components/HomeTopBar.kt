/*
 * Draws the home screen's top strip, with a fixed-size logo on the left and a coin badge and
 * circular avatar grouped on the right. The composable keeps no state of its own. The balance and
 * avatar URL come in as parameters, and taps go back out through the two callbacks, so the caller
 * owns the data and decides what each tap does.
 */
package com.android.xcompute.synos.feature.home.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.android.xcompute.synos.core.designsystem.components.atom.CoinBadge
import com.android.xcompute.synos.core.designsystem.components.atom.CoinBadgeStyle
import com.android.xcompute.synos.core.designsystem.components.image.CircleAvatar
import com.limelight.R

@Composable
fun HomeTopBar(
    coinBalance: Long,
    userAvatar: String?,
    onAvatarClick: () -> Unit,
    onTokenClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The status-bar inset is applied before the 16/12 dp padding, so the content first clears the
    // system bar and then gets its own margins. No bottom padding is added.
    Column(
        modifier = modifier
            .statusBarsPadding()
            .padding(start = 16.dp, top = 12.dp, end = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // fillMaxWidth together with SpaceBetween pins the logo to the left edge and the
        // badge-and-avatar group to the right edge, whatever the screen width.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // logo
            Image(
                painter = painterResource(R.drawable.caiji_home_logo),
                contentDescription = null,
                modifier = Modifier.size(width = 110.dp, height = 34.dp),
                contentScale = ContentScale.Fit,
            )

            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Tapping the badge calls onTokenClick, and the balance is passed through
                // unchanged as a Long.
                CoinBadge(
                    amount = coinBalance,
                    style = CoinBadgeStyle.Light,
                    onClick = onTokenClick
                )

                // The 12 dp gap is the only spacing between badge and avatar, because the inner
                // Row uses Arrangement.Start.
                Spacer(modifier = Modifier.width(12.dp))

                // The click handler is attached to the avatar's modifier, so tapping the avatar
                // area calls onAvatarClick. A null userAvatar is passed straight through as
                // imageUrl.
                CircleAvatar(
                    imageUrl = userAvatar,
                    modifier = Modifier
                        .clickable(onClick = onAvatarClick)
                )
            }
        }

    }
}
