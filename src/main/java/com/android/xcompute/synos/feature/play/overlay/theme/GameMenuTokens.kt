package com.android.xcompute.synos.feature.play.overlay.theme

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import com.android.xcompute.synos.core.designsystem.themes.futureWhite

/**
 * Design tokens for the in-game overlay menu (引擎内游戏菜单).
 */
object GameMenuTokens {

    // region Colors
    object Colors {

        // region Text Colors
        val textPrimary = futureWhite

        /** Secondary text. */
        val textSecondary = futureWhite.copy(
            alpha = 0.45f
        )

        /** Section header caption. */
        val textHeaderCaption = futureWhite.copy(
            alpha = 0.85f
        )

        /** Group section title. */
        val textSectionTitle = futureWhite.copy(
            alpha = 0.85f
        )

        /**
         * This is fully opaque, while unselected card text is at 0.72 alpha. That alpha gap is how
         * text marks the selected card.
         */
        val textOptionCardSelected = futureWhite

        /**
         * This uses the same 0.72 alpha as the slider and switch labels, so idle labels match.
         */
        val textOptionCardUnselected = futureWhite.copy(
            alpha = 0.72f
        )

        /**
         * Slider labels are dimmed to 0.72, while textSliderValue stays fully opaque, so the value
         * stands out from its label.
         */
        val textSliderLabel = futureWhite.copy(
            alpha = 0.72f
        )

        val textSliderValue = futureWhite

        /** Switch label. */
        val textSwitchLabel = futureWhite.copy(
            alpha = 0.72f
        )

        /** Action bar button label. */
        val textActionButton = futureWhite.copy(
            alpha = 0.82f
        )

        private val textFeedbackInput = futureWhite.copy(
            alpha = 0.85f
        )
        private val textFeedbackPlaceholder = futureWhite.copy(
            alpha = 0.45f
        )
        private val textFeedbackSubmitDisabled = futureWhite.copy(
            alpha = 0.85f
        )

        /** Sidebar title. */
        private val textSidebarTitle = Color(0xFF8B8B8B)

        /** Close icon. */
        val textCloseIcon = Color(0xFFD7D8DC)
        // endregion

        // region Other Colors

        /* Accent color. */
        val primary = Color(0xFF7708FF)

        /** Slider inactive track. */
        val inactiveTrack = Color(0xFF231C33)

        /** Fullscreen page background */
        val backgroundPrimary = Color(0x99000000)

        /**
         * This is fully opaque, unlike the translucent backgroundPrimary.
         */
        val backgroundSecondary = Color(0xFF111111)

        /** Context surfaces: option card unselected / selected. */
        val backgroundOptionCard = futureWhite.copy(
            alpha = 0.12f
        )

        /**
         * This is only 0.02 alpha above backgroundOptionCard, so the two fills differ only
         * slightly.
         */
        val backgroundOptionCardSelected = futureWhite.copy(
            alpha = 0.14f
        )

        /** Close button background. */
        val backgroundCloseButton = Color(0xC4343434)

        /** Action bar container*/
        val backgroundActionBar = Color(0xFF1F1F1F)

        /**
         * This is a translucent white line that shows over the opaque backgroundActionBar.
         */
        val backgroundActionBarDivider = Color(0x22FFFFFF)


        private val backgroundActionBarDivider2 = Color(0xFF000000)

        /** Switch track off */
        val backgroundSwitchTrackOffStart = Color(0x70787682)
        /**
         * Brushes.switchTrackOff reads this and the start color, so editing either changes the
         * off-state switch track.
         */
        val backgroundSwitchTrackOffEnd = Color(0x8055545E)

        /** Switch thumb*/
        val backgroundSwitchThumb = futureWhite

        /** Quality slider thumb*/
        val backgroundSliderThumb = futureWhite

        private val backgroundFeedbackInput = futureWhite.copy(
            alpha = 0.1f
        )

        /** Context surfaces: option card idle stroke. */
        val optionCardBorderIdle =
            futureWhite.copy(
                alpha = 0.08f
            )
        // endregion
    }
    // endregion

    // region Brushes
    object Brushes {

        /**
         * With no start or end given, linearGradient runs diagonally from the top-left corner to
         * the bottom-right of the drawn bounds.
         */
        val primary = Brush.linearGradient(
            listOf(
                Color(0xFF103D9F),
                Color(0xFF7A2AD3),
            )
        )

        /** Header band: vertical wash */
        val menuHeader = Brush.verticalGradient(
            listOf(
                futureWhite.copy(
                    alpha = 0.04f
                ),
                Color.Transparent,
            )
        )

        /** Sidebar title. */
        val sidebarTitle = Brush.linearGradient(
            listOf(
                Color(0xFFFFFFFF),
                Color(0xFFB7B8C0),
                Color(0xFF24252B),
            )
        )

        /** Selected tab: left-to-right gradient. */
        val selectedTab =
            Brush.horizontalGradient(
                0f to Color(0xFF131A78),
                0.9942f to Color(0x453B3D90),
            )

        /** Container divider. */
        val divider =
            Brush.horizontalGradient(
                listOf(
                    Color(0x21A463EF),
                    Color(0x5F8566E0),
                    Color(0x1F9D63EC),
                )
            )

        /** Switch track, on state. */
        val switchTrack =
            Brush.linearGradient(
                listOf(
                    Color(0xFF0A3E9D),
                    Color(0xFF7D29D6),
                )
            )

        /** Switch track, off state: left to right. */
        val switchTrackOff =
            Brush.linearGradient(
                listOf(
                    Colors.backgroundSwitchTrackOffStart,
                    Colors.backgroundSwitchTrackOffEnd,
                ),
                start = Offset.Zero,
                end = Offset(Float.POSITIVE_INFINITY, 0f),
            )

        /**
         * This is also a diagonal gradient, and it ends on the same value as Colors.primary.
         */
        val submitButton =
            Brush.linearGradient(
                listOf(
                    Color(0xFF5000B1),
                    Color(0xFF7708FF),
                )
            )

        /**
         * This runs left to right across the width. Its stops are opaque versions of the first two
         * divider colors.
         */
        val disableSubmitButton =
            Brush.horizontalGradient(
                listOf(
                    Color(0xFFA463EF),
                    Color(0xFF8566E0),
                )
            )

        /** Option card border: single solid color. */
        val optionCardBorder =
            SolidColor(
                Color(0xFF4E6EFF)
            )
    }
    // endregion

}
