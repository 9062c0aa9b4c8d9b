/*
 * Draws a white 22dp settings icon from a vector drawable. It has no click handling, so the caller
 * supplies any action.
 */
package com.android.xcompute.synos.feature.profile.components

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp

import com.limelight.R

@Composable
fun ProfileTopBarSettingsIcon() {
    // A null contentDescription leaves accessibility services with no label for this icon, and
    // they treat it as decorative.
    Icon(
        imageVector = ImageVector.vectorResource(id = R.drawable.ic_setting),
        contentDescription = null,
        modifier = Modifier.size(22.dp),
        tint = Color.White
    )
}
