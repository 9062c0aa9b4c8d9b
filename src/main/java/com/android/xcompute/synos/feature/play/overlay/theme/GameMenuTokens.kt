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
        val TextPrimary = futureWhite

        /** Secondary text. */
        val TextSecondary = futureWhite.copy(
            alpha = 0.45f
        )

        /** Section header caption. */
        val TextHeaderCaption = futureWhite.copy(
            alpha = 0.85f
        )

        /** Group section title. */
        val TextSectionTitle = futureWhite.copy(
            alpha = 0.85f
        )

        /**
         * This is fully opaque, while unselected card text is at 0.72 alpha. That alpha gap is how
         * text marks the selected card.
         */
        val TextOptionCardSelected = futureWhite

        /**
         * This uses the same 0.72 alpha as the slider and switch labels, so idle labels match.
         */
        val TextOptionCardUnselected = futureWhite.copy(
            alpha = 0.72f
        )

        /**
         * Slider labels are dimmed to 0.72, while TextSliderValue stays fully opaque, so the value
         * stands out from its label.
         */
        val TextSliderLabel = futureWhite.copy(
            alpha = 0.72f
        )

        val TextSliderValue = futureWhite

        /** Switch label. */
        val TextSwitchLabel = futureWhite.copy(
            alpha = 0.72f
        )

        /** Action bar button label. */
        val TextActionButton = futureWhite.copy(
            alpha = 0.82f
        )

        private val TextFeedbackInput = futureWhite.copy(
            alpha = 0.85f
        )
        private val TextFeedbackPlaceholder = futureWhite.copy(
            alpha = 0.45f
        )
        private val TextFeedbackSubmitDisabled = futureWhite.copy(
            alpha = 0.85f
        )

        /** Sidebar title. */
        private val TextSidebarTitle = Color(0xFF8B8B8B)

        /** Close icon. */
        val TextCloseIcon = Color(0xFFD7D8DC)
        // endregion

        // region Other Colors

        /* Accent color. */
        val Primary = Color(0xFF7708FF)

        /** Slider inactive track. */
        val InactiveTrack = Color(0xFF231C33)

        /** Fullscreen page background */
        val BackgroundPrimary = Color(0x99000000)

        /**
         * This is fully opaque, unlike the translucent BackgroundPrimary.
         */
        val BackgroundSecondary = Color(0xFF111111)

        /** Context surfaces: option card unselected / selected. */
        val BackgroundOptionCard = futureWhite.copy(
            alpha = 0.12f
        )

        /**
         * This is only 0.02 alpha above BackgroundOptionCard, so the two fills differ only
         * slightly.
         */
        val BackgroundOptionCardSelected = futureWhite.copy(
            alpha = 0.14f
        )

        /** Close button background. */
        val BackgroundCloseButton = Color(0xC4343434)

        /** Action bar container*/
        val BackgroundActionBar = Color(0xFF1F1F1F)

        /**
         * This is a translucent white line that shows over the opaque BackgroundActionBar.
         */
        val BackgroundActionBarDivider = Color(0x22FFFFFF)


        private val BackgroundActionBarDivider2 = Color(0xFF000000)

        /** Switch track off */
        val BackgroundSwitchTrackOffStart = Color(0x70787682)
        /**
         * Brushes.SwitchTrackOff reads this and the start color, so editing either changes the
         * off-state switch track.
         */
        val BackgroundSwitchTrackOffEnd = Color(0x8055545E)

        /** Switch thumb*/
        val BackgroundSwitchThumb = futureWhite

        /** Quality slider thumb*/
        val BackgroundSliderThumb = futureWhite

        private val BackgroundFeedbackInput = futureWhite.copy(
            alpha = 0.1f
        )

        /** Context surfaces: option card idle stroke. */
        val OptionCardBorderIdle =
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
        val Primary = Brush.linearGradient(
            listOf(
                Color(0xFF103D9F),
                Color(0xFF7A2AD3),
            )
        )

        /** Header band: vertical wash */
        val MenuHeader = Brush.verticalGradient(
            listOf(
                futureWhite.copy(
                    alpha = 0.04f
                ),
                Color.Transparent,
            )
        )

        /** Sidebar title. */
        val SidebarTitle = Brush.linearGradient(
            listOf(
                Color(0xFFFFFFFF),
                Color(0xFFB7B8C0),
                Color(0xFF24252B),
            )
        )

        /** Selected tab: left-to-right gradient. */
        val SelectedTab =
            Brush.horizontalGradient(
                0f to Color(0xFF131A78),
                0.9942f to Color(0x453B3D90),
            )

        /** Container divider. */
        val Divider =
            Brush.horizontalGradient(
                listOf(
                    Color(0x21A463EF),
                    Color(0x5F8566E0),
                    Color(0x1F9D63EC),
                )
            )

        /** Switch track, on state. */
        val SwitchTrack =
            Brush.linearGradient(
                listOf(
                    Color(0xFF0A3E9D),
                    Color(0xFF7D29D6),
                )
            )

        /** Switch track, off state: left to right. */
        val SwitchTrackOff =
            Brush.linearGradient(
                listOf(
                    Colors.BackgroundSwitchTrackOffStart,
                    Colors.BackgroundSwitchTrackOffEnd,
                ),
                start = Offset.Zero,
                end = Offset(Float.POSITIVE_INFINITY, 0f),
            )

        /**
         * This is also a diagonal gradient, and it ends on the same value as Colors.Primary.
         */
        val SubmitButton =
            Brush.linearGradient(
                listOf(
                    Color(0xFF5000B1),
                    Color(0xFF7708FF),
                )
            )

        /**
         * This runs left to right across the width. Its stops are opaque versions of the first two
         * Divider colors.
         */
        val DisableSubmitButton =
            Brush.horizontalGradient(
                listOf(
                    Color(0xFFA463EF),
                    Color(0xFF8566E0),
                )
            )

        /** Option card border: single solid color. */
        val OptionCardBorder =
            SolidColor(
                Color(0xFF4E6EFF)
            )
    }
    // endregion

}
