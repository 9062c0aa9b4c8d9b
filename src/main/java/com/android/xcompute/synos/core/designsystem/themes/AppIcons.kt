/*
 * Exposes app icons as composable getters; each read resolves a vector drawable and works only
 * inside composition.
 */
package com.android.xcompute.synos.core.designsystem.themes

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import com.limelight.R

object AppIcons {
    val back: ImageVector
        @Composable get() = ImageVector.vectorResource(R.drawable.ic_back)
}
