/*
 * Renders the header strip above a feed post: a full-width gradient background behind a row
 * holding an optional small author avatar, the bold author name and an optional category tag.
 * Nothing is remembered between recompositions. showAvatar and whether category has text decide
 * which pieces appear, and the asymmetric padding lets the gradient reach further below the text
 * than above it.
 */
package com.android.xcompute.synos.feature.home.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.android.xcompute.synos.core.designsystem.components.image.CircleAvatar
import com.android.xcompute.synos.core.designsystem.themes.futureWhite
import com.android.xcompute.synos.feature.home.components.atoms.PostCategoryTag
import com.android.xcompute.synos.feature.home.theme.FeedTheme

@Composable
fun PostHeader(
    authorName: String,
    authorAvatar: String?,
    category: String?,
    showAvatar: Boolean = true,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(FeedTheme.PostHeaderGradient),
        contentAlignment = Alignment.TopStart
    ) {
        // The bottom padding is 20 dp against 10 dp at the top, so for a row content height h the
        // gradient box is h + 30 dp tall, with the extra space below the name.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = 10.dp,
                    top = 10.dp,
                    end = 10.dp,
                    bottom = 20.dp
                )
                .align(Alignment.TopCenter),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // When showAvatar is false, the avatar and its 6 dp spacer are both skipped, so the
            // name starts right at the 10 dp inset.
            if (showAvatar) {
                CircleAvatar(
                    imageUrl = authorAvatar,
                    size = 20.dp
                )

                Spacer(modifier = Modifier.width(6.dp))
            }
            // The name always uses futureWhite at 15 sp bold, overriding those fields of
            // titleMedium, so it stays readable on the gradient.
            Text(
                text = authorName,
                style = MaterialTheme.typography.titleMedium.copy(
                    color = futureWhite,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                )
            )

            // A null or empty category hides the tag, and the 8 dp spacer is added only together
            // with it. This leaves no trailing gap, and the smart cast lets category be passed as
            // a non-null String.
            if (!category.isNullOrEmpty()) {
                Spacer(modifier = Modifier.width(8.dp))
                PostCategoryTag(text = category)
            }
        }
    }
}
