/*
 * Holds four composable lambdas that capture no state. Each one is created once and kept as a
 * value, so every caller gets the same instance on each recomposition instead of a new allocation.
 */
package com.android.xcompute.synos.feature.home.topic

import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight

import com.android.xcompute.synos.core.designsystem.themes.futureWhite
import com.limelight.R

/**
 * Static composable lambdas without captures, used by TopicScreens.kt.
 */
object ComposableSingletonsTopicScreensKt {
    /**
     * Bold title text read from the all-topics string resource.
     */
    @JvmField val lambda_1: @Composable () -> Unit =
        @Composable {
            Text(
                text = stringResource(id = R.string.topic_all_topics),
                fontWeight = FontWeight.Bold,
            )
        }

    /**
     * Back icon with a localized content description, so accessibility services announce it.
     */
    @JvmField val lambda_2: @Composable () -> Unit =
        @Composable {
            Icon(
                imageVector = ImageVector.vectorResource(id = R.drawable.ic_back),
                contentDescription = stringResource(id = R.string.back),
            )
        }

    /**
     * Emits nothing, for a composable slot that must be filled but stay empty.
     */
    internal val lambda_3: @Composable () -> Unit =
        @Composable {}

    /**
     * Back icon with a null content description, so accessibility services treat it as decorative.
     * It is tinted futureWhite instead of the default content color.
     */
    internal val lambda_4: @Composable () -> Unit =
        @Composable {
            Icon(
                imageVector = ImageVector.vectorResource(id = R.drawable.ic_back),
                contentDescription = null,
                tint = futureWhite,
            )
        }

}
