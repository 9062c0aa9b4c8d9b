/*
 * Renders one feed post as a card: a full-width 16:9 media area with stacked overlays, then a
 * padded section with action counts, the title with its timestamp, and the caption. Clicking
 * anywhere on the card sends FeedIntent.PostClicked with the post id through onIntent. Like, play
 * and share actions go to their own callbacks instead. No state is held: every value is read from
 * the FeedPostItem and the parameters on each composition.
 */
package com.android.xcompute.synos.feature.home.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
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
import androidx.compose.ui.unit.dp

import com.android.xcompute.synos.core.designsystem.components.icon.ActionIcon
import com.android.xcompute.synos.core.designsystem.components.image.NetworkImage
import com.android.xcompute.synos.core.designsystem.components.uimodels.FeedPostItem
import com.android.xcompute.synos.core.designsystem.themes.homeBackground
import com.android.xcompute.synos.core.platform.util.toCompactString
import com.android.xcompute.synos.feature.home.components.atoms.PostCaption
import com.android.xcompute.synos.feature.home.feed.FeedIntent
import com.limelight.R

/**
 * A null ranking, or one of zero or below, shows no rank badge. The share action is shown only
 * when onShareClick is not null. The like and play callbacks default to doing nothing.
 */
@Composable
internal fun FeedPostCard(
    post: FeedPostItem,
    onIntent: (FeedIntent) -> Unit,
    modifier: Modifier = Modifier,
    ranking: Int? = null,
    showAuthorAvatar: Boolean = true,
    onLikeClick: () -> Unit = {},
    onPlayClick: () -> Unit = {},
    onShareClick: (() -> Unit)? = null,
) {
    // The clickable modifier is on the outer column, so the media area and the text below it both
    // open the post.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(homeBackground)
            .clickable { onIntent(FeedIntent.PostClicked(post.id)) },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The aspect ratio sets the height from the width: a 360dp-wide card gets a 202.5dp-tall
        // media box. Children are drawn in order, so each later overlay sits on top of the image.
        // The black background shows wherever the image does not cover the box.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(16f / 9f)
                .background(Color.Black),
            contentAlignment = Alignment.TopStart,
        ) {
            // The placeholder drawable is handed to NetworkImage along with the post's media URL.
            NetworkImage(
                imageUrl = post.mediaUrl,
                modifier = Modifier.fillMaxSize(),
                placeholderResId = R.drawable.caiji_game_cover_placeholder,
            )

            // Video posts get a white 48dp play icon centred over the media. It has no content
            // description.
            if (post.isVideo) {
                Icon(
                    imageVector = ImageVector.vectorResource(id = R.drawable.ic_media_play),
                    contentDescription = null,
                    modifier =
                        Modifier
                            .align(Alignment.Center)
                            .size(48.dp),
                    tint = Color.White,
                )
            }

            // The publish time is shown under the title, not in the header.
            PostHeader(
                authorName = post.authorName,
                authorAvatar = post.authorAvatarUrl,
                category = null,
                showAvatar = showAuthorAvatar,
            )

            // This badge and the ranking badge are both aligned to the top-end corner. The 27dp
            // vertical offset places the member-only image below that corner rather than on the
            // same spot.
            if (post.isMemberOnly) {
                Image(
                    painter = painterResource(id = R.drawable.ic_vip_only_topic),
                    contentDescription = null,
                    modifier = Modifier.align(Alignment.TopEnd).offset(y = 27.dp).height(23.dp),
                )
            }

            // For example, a ranking of 3 shows "NO.3" on the orange background. A ranking of 15
            // shows "NO.15" on black at 62% opacity. A ranking of 0 or below shows no badge at
            // all.
            if (ranking != null && ranking > 0) {
                // Top ten rankings get a highlighted badge.
                Surface(
                    modifier = Modifier.align(Alignment.TopEnd),
                    color = if (ranking <= 10) Color(0xFFE39B2F) else Color.Black.copy(alpha = 0.62f),
                ) {
                    Text(
                        text = "NO.$ranking",
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                        color = Color.White,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        }

        // Only the text section gets the 10dp horizontal padding, so the media above still runs
        // edge to edge.
        Column(
            modifier =
                Modifier.padding(horizontal = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // The like and play counts are shown through toCompactString instead of as raw
                // numbers.
                ActionIcon(
                    ImageVector.vectorResource(id = R.drawable.ic_like),
                    post.likeCount.toCompactString(),
                    onLikeClick,
                )
                Spacer(Modifier.width(10.dp))
                ActionIcon(
                    ImageVector.vectorResource(id = R.drawable.ic_media_play),
                    post.playCount.toCompactString(),
                    onPlayClick,
                )
                // The spacer sits inside this branch, so no trailing 10dp gap is left when there
                // is no share action.
                if (onShareClick != null) {
                    Spacer(Modifier.width(10.dp))
                    ActionIcon(Icons.Filled.Share, stringResource(R.string.cloud_game_feed_share), onShareClick)
                }
            }
            FeedPostTitleWithTimestamp(
                title = post.title,
                publishTimeText = post.displayTime,
                modifier = Modifier.fillMaxWidth()
            )
            // mapNotNull skips related topics that are null, or whose name is null, so only real
            // names reach the caption as tags.
            PostCaption(
                tags = post.relatedTopics.mapNotNull { it?.name },
                content = post.content,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}
