/*
 * Draws a tappable floating game-settings icon: a 48 dp image centered in a 56 dp box that passes
 * taps to the caller's onClick.
 */
package com.android.xcompute.synos.feature.play.hud.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.limelight.R

@Composable
fun GameMenuIcon(
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // The 56 dp box is the touch target, so taps up to 4 dp outside each image edge still reach
    // onClick; the caller's modifier is applied before size and clickable.
    Box(
        modifier = modifier
            .size(56.dp)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Image(
            painter = painterResource(id = R.drawable.ic_game_settings_floating),
            contentDescription = stringResource(R.string.game_settings_floating_description),
            modifier = Modifier.size(48.dp)
        )
    }
}
