/*
 * Each property is read from the tokens once, when the object is first initialised, so menu code
 * reads one flat object instead of the nested token groups. The names here differ in places, such
 * as inactiveTrackColor for inactiveTrack and backgroundCloseBtn for backgroundCloseButton.
 * optionCardBorder is typed SolidColor, so it is always a single colour, while the other brush
 * properties may hold any Brush.
 */
package com.android.xcompute.synos.feature.play.overlay.theme

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor

/**
 * The menu's colors and brushes under the names the menu reads them by, taken from GameMenuTokens.
 */
object GameMenuTheme {
    val textPrimary: Color = GameMenuTokens.Colors.textPrimary
    val textSecondary: Color = GameMenuTokens.Colors.textSecondary
    val inactiveTrackColor: Color = GameMenuTokens.Colors.inactiveTrack
    val backgroundPrimary: Color = GameMenuTokens.Colors.backgroundPrimary
    val backgroundSecondary: Color = GameMenuTokens.Colors.backgroundSecondary
    val backgroundOptionCard: Color = GameMenuTokens.Colors.backgroundOptionCard
    val backgroundCloseBtn: Color = GameMenuTokens.Colors.backgroundCloseButton
    val primaryGradient: Brush = GameMenuTokens.Brushes.primary
    val menuHeaderGradient: Brush = GameMenuTokens.Brushes.menuHeader
    val sidebarTitleGradient: Brush = GameMenuTokens.Brushes.sidebarTitle
    val selectedTabGradient: Brush = GameMenuTokens.Brushes.selectedTab
    val switchTrackGradient: Brush = GameMenuTokens.Brushes.switchTrack
    val submitButtonGradient: Brush = GameMenuTokens.Brushes.submitButton
    val optionCardBorder: SolidColor = GameMenuTokens.Brushes.optionCardBorder
}
