/*
 * Wraps content in a MaterialTheme that always uses LightColorScheme and the shared Typography,
 * whatever darkTheme and dynamicColor are set to.
 */
package com.android.xcompute.synos.core.designsystem.themes

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

/**
 * Sets only primary and secondary; every other role keeps the darkColorScheme default.
 */
private val DarkColorScheme =
    darkColorScheme(
        primary = Purple80,
        secondary = PurpleGrey80,
    )

/**
 * Roles not listed keep lightColorScheme defaults; onSecondary and background share the same
 * color.
 */
private val LightColorScheme =
    lightColorScheme(
        primary = BlastFlameVioletPurple,
        onPrimary = FutureWhite,
        secondary = ZeroBoundaryGreen,
        onSecondary = EmberRealmBlack,
        background = EmberRealmBlack,
        surface = GunmetalGray,
    )

@Composable
fun IndieplayTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    dynamicColor: Boolean = false,
    content: @Composable() () -> Unit,
) {
    MaterialTheme(
        colorScheme = LightColorScheme,
        typography = Typography,
        content = content,
    )
}
