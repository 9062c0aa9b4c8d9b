/*
 * Draws the 4:3 header at the top of a game detail list. It stacks a cropped cover image (or a
 * centered controller icon when no URL is available), an optional member-only badge, a dark top
 * gradient and a toolbar row with back, letter avatar, name and more buttons. The class only holds
 * the data and callbacks; all drawing happens in its invoke extension. Back taps go straight to
 * onBack. The more button passes the game and the caller's isMenuVisible state to
 * SynosGameDetailMoreMenuClick, so the caller owns the menu's visibility.
 */
package com.limelight.ui.library

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.android.xcompute.synos.core.designsystem.components.image.NetworkImage
import com.android.xcompute.synos.feature.home.theme.FeedTheme
import com.limelight.R

import java.util.Locale

/**
 * Holds the game and post shown in the header; isMenuVisible is owned by the caller and is only
 * passed on here, never read.
 */
internal class GameDetailHeaderItemContent(
    private val game: GameLibraryItem,
    private val post: FeedLibraryItem,
    private val onBack: () -> Unit,
    private val isMenuVisible: MutableState<Boolean>,
) {
    /**
     * A member extension, so it can only be called where both this object and a LazyItemScope are
     * receivers, for example inside a LazyColumn item block with the instance brought in through
     * with or run.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        // Height follows width at 3/4, so a 360dp wide list gives a 270dp tall header. Children
        // are drawn in declaration order: image, badge, gradient, then toolbar on top.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(4f / 3f),
            contentAlignment = Alignment.TopStart,
        ) {
            // Prefer the game cover, then the hero image, then the post cover
            val coverImageUrl = remember(game.coverUrl, game.heroUrl, post.coverUrl) {
                // Keyed on all three URLs, so the choice is recomputed only when one of them
                // changes. ifEmpty treats only "" as missing, so a blank string of spaces is still
                // chosen. With coverUrl "" and heroUrl "h", the result is "h".
                game.coverUrl.ifEmpty { game.heroUrl.ifEmpty { post.coverUrl } }
            }
            // Reached as false only when game cover, hero and post cover are all empty.
            if (coverImageUrl.isNotEmpty()) {
                NetworkImage(
                    imageUrl = coverImageUrl,
                    contentDescription = null,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxSize(),
                    placeholderResId = R.drawable.caiji_game_cover_placeholder,
                )
            } else {
                // The fallback icon keeps its own proportions (Fit) at 132dp in the middle of the
                // header instead of filling it.
                Image(
                    painter = painterResource(R.drawable.synos_ic_profile_controller),
                    contentDescription = null,
                    modifier = Modifier
                        .align(Alignment.Center)
                        .size(132.dp),
                    contentScale = ContentScale.Fit,
                )
            }
            // The badge sits at the top-end corner and is raised by 3.5dp. Because the gradient is
            // declared after it, the gradient is drawn over the badge.
            if (game.memberOnly) {
                Image(
                    painter = painterResource(R.drawable.ic_vip_only_topic),
                    contentDescription = null,
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .offset(y = (-3.5f).dp)
                        .height(23.dp),
                )
            }
            // Cover top gradient
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(80.dp)
                    .align(Alignment.TopCenter)
                    .background(FeedTheme.PostHeaderGradient)
            )
            // statusBarsPadding moves only the toolbar below the status bar, while the image and
            // gradient still extend behind it.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.TopCenter)
                    .statusBarsPadding(),
                contentAlignment = Alignment.TopStart,
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // clickable comes before padding, so the touch area includes the padding: 22dp
                    // plus 16dp start gives 38dp wide, and 22dp plus 12dp top and bottom gives
                    // 46dp tall.
                    Icon(
                        imageVector = ImageVector.vectorResource(R.drawable.synos_ic_back),
                        contentDescription = stringResource(R.string.cloud_game_back),
                        modifier = Modifier
                            .clickable { onBack() }
                            .padding(start = 16.dp, top = 12.dp, bottom = 12.dp)
                            .size(22.dp),
                        tint = Color.White,
                    )
                    Spacer(Modifier.width(5.dp))
                    // Game avatar
                    Box(
                        modifier = Modifier
                            .size(25.dp)
                            .clip(CircleShape)
                            .border(1.dp, Color.White, CircleShape)
                            .background(Color.White.copy(alpha = 0.85f)),
                        contentAlignment = Alignment.Center,
                    ) {
                        // Locale.US keeps the uppercase result independent of the device language.
                        // An empty name yields "", which leaves the avatar circle blank.
                        val emoji = game.name.take(1).uppercase(Locale.US)
                        Text(
                            text = emoji,
                            color = Color(0xFF1F1F1F),
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                    Spacer(Modifier.width(10.dp))
                    // The post's game name wins; the game's own name is used only when the post
                    // name is empty.
                    val gameName = post.gameName.ifEmpty { game.name }
                    // weight(1f) takes all width the other row items leave, which keeps the more
                    // icon pinned to the end. Long names are cut to one line with an ellipsis.
                    Text(
                        modifier = Modifier.weight(1f),
                        text = gameName,
                        style = MaterialTheme.typography.titleMedium.copy(
                            color = Color.White,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.SemiBold,
                        ),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // As with back, the padding is inside the clickable area, adding 16dp at the
                    // end and 12dp above and below to the 22dp icon.
                    Icon(
                        modifier = Modifier
                            .clickable(onClick = SynosGameDetailMoreMenuClick(game, isMenuVisible))
                            .padding(top = 12.dp, end = 16.dp, bottom = 12.dp)
                            .size(size = 22.dp),
                        imageVector = ImageVector.vectorResource(R.drawable.synos_ic_more_white),
                        contentDescription = stringResource(R.string.more),
                        tint = Color.White,
                    )
                }
            }
        }
    }

}
