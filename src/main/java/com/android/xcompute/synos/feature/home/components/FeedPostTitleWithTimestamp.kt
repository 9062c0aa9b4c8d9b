/*
 * Lays out a feed post's title on one bold line beside its muted publish time, and leaves the time
 * out when its text is empty.
 */
package com.android.xcompute.synos.feature.home.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.android.xcompute.synos.core.designsystem.themes.Black50
import com.android.xcompute.synos.core.designsystem.themes.EmberRealmBlack

/**
 * The title takes the room the time leaves, so a long title is cut before the time is.
 */
@Composable
fun FeedPostTitleWithTimestamp(
    title: String,
    publishTimeText: String,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier.padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // One line with Ellipsis: an over-long title is cut to a single line ending in an ellipsis
        // instead of wrapping under the time.
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = EmberRealmBlack,
            style = MaterialTheme.typography.titleMedium.copy(fontSize = 15.sp, fontWeight = FontWeight.Bold),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // An empty time string emits no Text at all, so spacedBy adds no 8dp gap after the title
        // and the title gets the whole row.
        if (publishTimeText.isNotEmpty()) {
            // No weight and no overflow rule: the time is measured at its natural width before the
            // weighted title, so it is never shortened.
            Text(
                text = publishTimeText,
                color = Black50,
                style = MaterialTheme.typography.labelSmall.copy(fontSize = 11.sp),
                maxLines = 1,
            )
        }
    }
}
