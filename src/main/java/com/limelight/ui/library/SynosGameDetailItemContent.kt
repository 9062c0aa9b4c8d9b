/*
 * Renders one lazy-list entry for a game: a title, launch and bitrate buttons, a node-select link,
 * the play count, up to four tags, the post title and a description, with a divider after them.
 * Text is taken from both `game` and `post`, and the game's strings win unless they are empty.
 * Nothing is remembered here: every tap goes to one of the three callbacks. After
 * `onBitrateClick`, the caller must supply the new `bitrateMbps` and recompose for the label to
 * change.
 */
package com.limelight.ui.library

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.android.xcompute.synos.core.platform.util.toCompactString
import com.limelight.R

/**
 * The `LazyItemScope` receiver restricts calls to lazy-list item content; the body does not use
 * any of its members.
 */
@Composable
internal fun LazyItemScope.SynosGameDetailItemContent(
    game: GameLibraryItem,
    post: FeedLibraryItem,
    onLaunchClick: () -> Unit,
    bitrateMbps: Int,
    onBitrateClick: () -> Unit,
    onSelectNodeClick: () -> Unit,
) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Only an empty name falls back, so a blank name like "  " is kept. For example, name ""
        // with post title "Racing Night" shows "Racing Night".
        val displayTitle = game.name.ifEmpty { post.title }
        Text(
            text = displayTitle,
            color = Color(0xFF101014),
            style = MaterialTheme.typography.titleLarge.copy(
                fontSize = 20.sp,
                fontWeight = FontWeight.ExtraBold,
            ),
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )

        Spacer(Modifier.height(14.dp))

        // The ready flag is passed through unchanged, and the button itself decides how to treat a
        // game that is not ready.
        SynosLaunchCloudDesktopButton(
            game.ready,
            onLaunchClick,
            Modifier
                .fillMaxWidth()
                .height(48.dp),
        )

        Spacer(Modifier.height(10.dp))

        SynosBitrateSettingButton(
            bitrateMbps,
            onBitrateClick,
            Modifier
                .fillMaxWidth()
                .height(42.dp),
        )

        // This only fires the callback; the chosen node is not shown anywhere in this item.
        TextButton(onClick = onSelectNodeClick) {
            Text(text = stringResource(R.string.cloud_game_select_node), color = Color(0xFF6126C0))
        }

        Spacer(Modifier.height(13.dp))

        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                ImageVector.vectorResource(R.drawable.synos_ic_media_play),
                null,
                Modifier.size(14.dp),
                Color.Black.copy(0.6f),
            )
            Spacer(Modifier.width(4.dp))
            Text(
                text = post.playCount.toCompactString(),
                color = Color.Black.copy(0.6f),
                style = MaterialTheme.typography.labelMedium
            )
        }

        Spacer(Modifier.height(10.dp))

        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // At most four tags appear, so a game with six tags shows only its first four. An
            // empty list leaves an empty row, and the 8dp spacer below still applies.
            game.tags.take(4).forEach {
                Box(contentAlignment = Alignment.TopStart, modifier = Modifier
                    .background(Color.Black.copy(0.05f))
                    .padding(horizontal = 10.dp, vertical = 2.dp)) {
                    // Each tag gets a "#" prefix, so "rpg" is shown as "#rpg".
                    Text(
                        text = "#$it",
                        style = MaterialTheme.typography.titleMedium.copy(
                            color = Color(0xFF808080),
                            fontSize = 14.sp
                        )
                    )
                }
            }
        }

        Spacer(Modifier.height(8.dp))

        // The post title is shown here even when it already filled the header because the game
        // name was empty, so the same text can appear twice.
        Text(
            text = post.title,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.bodyLarge.copy(fontSize = 15.sp, fontWeight = FontWeight.SemiBold),
        )

        Spacer(Modifier.height(15.dp))

        // Falls back in three steps: description, then post summary, then game code. With an empty
        // description and an empty summary, the game code is shown. No line limit is set, so the
        // full text is drawn.
        Text(
            text = game.description.ifEmpty { post.summary.ifEmpty { game.gameCode } },
            color = Color(0xFF101014),
            style = MaterialTheme.typography.bodyLarge.copy(fontSize = 15.sp, fontWeight = FontWeight.SemiBold),
        )
    }

    // Placed outside the Column, so the 16dp padding does not apply to the divider.
    HorizontalDivider(
        thickness = 0.5.dp,
        color = Color.Gray.copy(alpha = 0.2f)
    )
}
