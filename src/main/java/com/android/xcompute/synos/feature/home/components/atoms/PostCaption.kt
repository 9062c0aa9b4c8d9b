/*
 * Shows a post caption in up to three lines: each tag is formatted through the tag_display string
 * resource and drawn in the tag colour, then the plain content follows in the body style.
 */
package com.android.xcompute.synos.feature.home.components.atoms

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp

import com.android.xcompute.synos.core.designsystem.themes.color6126C0
import com.limelight.R

@Composable
fun PostCaption(
    tags: List<String>,
    content: String,
    modifier: Modifier = Modifier
) {
    val tagTextStyle = SpanStyle(
        color = color6126C0,
        fontWeight = FontWeight.Normal
    )

    val annotatedString = buildAnnotatedString {
        tags.forEachIndexed { index, tag ->
            withStyle(style = tagTextStyle) {
                append(stringResource(R.string.tag_display, tag))
            }
            // Spaces go only between tags, so none trails the last tag.
            if (index < tags.lastIndex) {
                append(" ")
            }
        }

        // Adds one space before the content only when tags exist. For example, tags "a" and "b"
        // with content "hi" give formatted a, space, formatted b, space, "hi". With no tags, the
        // text is just the content.
        if (tags.isNotEmpty()) {
            append(" ")
        }

        append(content)
    }

    Text(
        text = annotatedString,
        modifier = modifier,
        maxLines = 3,
        style = MaterialTheme.typography.bodyLarge.copy(lineHeight = 22.sp)
    )
}
