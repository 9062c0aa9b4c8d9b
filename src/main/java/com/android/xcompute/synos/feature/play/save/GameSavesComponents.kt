/*
 * Draws the placeholder for an empty cloud game-save list: a decorative icon above a bold title
 * and a lighter description, all stacked and centred horizontally near the top of the available
 * space.
 */
package com.android.xcompute.synos.feature.play.save

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.android.xcompute.synos.core.designsystem.themes.ColorEmptyText
import com.android.xcompute.synos.core.designsystem.themes.EmberRealmBlack
import com.limelight.R

private val StorageUsageFillColor = Color(0xFF404AAD)
private val StorageUsageExceededColor = Color(0xFFDA4C4C)

/**
 * The caller's modifier goes only on the outer Box, and fillMaxSize is added after it, so the Box
 * takes all the space the parent allows and pins the content to the top centre.
 */
@Composable
fun GameSavesEmptyState(modifier: Modifier = Modifier) {
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.TopCenter,
    ) {
        // The Column starts from a fresh Modifier, so the caller's modifier does not reach it. The
        // 72dp top offset pushes the block below the top edge, and the 24dp side padding limits
        // how wide long translated text can run before it wraps, which the centred alignment then
        // keeps balanced.
        Column(
            modifier = Modifier
                .padding(top = 72.dp)
                .padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // A null contentDescription marks the icon as decorative, so accessibility services
            // read only the two text lines.
            Image(
                painter = painterResource(R.drawable.ic_profile_empty),
                contentDescription = null,
                modifier = Modifier.size(88.dp),
            )
            // The 16dp gap after the icon is larger than the 4dp gap between the texts, which
            // keeps the title and description grouped together.
            Spacer(modifier = Modifier.height(16.dp))
            Text(
                text = stringResource(R.string.cloud_game_saves_empty_title),
                color = EmberRealmBlack,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = stringResource(R.string.cloud_save_empty_description),
                color = ColorEmptyText,
                fontSize = 12.sp,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Center,
            )
        }
    }
}
