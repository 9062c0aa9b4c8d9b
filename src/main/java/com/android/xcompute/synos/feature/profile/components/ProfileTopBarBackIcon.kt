/*
 * Draws a white 22dp back icon from a vector drawable. It handles no clicks itself, so the caller
 * wraps it in whatever acts on a press.
 */
package com.android.xcompute.synos.feature.profile.components

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp

import com.limelight.R

@Composable
fun ProfileTopBarBackIcon() {
    // The description comes from string resources, so screen readers announce it in the current
    // locale.
    Icon(
        imageVector = ImageVector.vectorResource(id = R.drawable.ic_back),
        contentDescription = stringResource(R.string.cloud_game_back),
        modifier = Modifier.size(22.dp),
        tint = Color.White
    )
}
