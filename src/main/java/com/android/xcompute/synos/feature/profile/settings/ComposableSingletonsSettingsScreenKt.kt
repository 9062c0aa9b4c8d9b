/*
 * Keeps one composable lambda, created once inside an object, so every caller reuses the same
 * instance.
 */
package com.android.xcompute.synos.feature.profile.settings

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.android.xcompute.synos.core.designsystem.themes.AppIcons
import com.limelight.R

@Suppress("ktlint:standard:function-naming")
internal object ComposableSingletonsSettingsScreenKt {
    /**
     * Draws the back icon and takes its content description from the back string resource for
     * screen readers.
     */
    internal val lambda1: @Composable (() -> Unit) =
        @Composable {
            Icon(imageVector = AppIcons.back, contentDescription = stringResource(id = R.string.back))
        }
}
