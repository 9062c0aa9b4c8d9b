package com.android.xcompute.synos.feature.play.overlay.theme;

import androidx.compose.ui.graphics.Brush;
import androidx.compose.ui.graphics.SolidColor;

/**
 * Holds menu colors as long values plus brushes. They are copied from GameMenuTokens$Colors and
 * GameMenuTokens$Brushes when this class is first initialised.
 */
public final class GameMenuTheme {
    /**
     * Created before the static block assigns the fields. The constructor reads none of them, and
     * outside callers reach INSTANCE only after class initialisation finishes.
     */
    public static final GameMenuTheme INSTANCE = new GameMenuTheme();

    private static final long TextPrimary;
    private static final long TextSecondary;
    private static final long PrimaryColor;
    private static final long InactiveTrackColor;
    private static final long BackgroundPrimary;
    private static final long BackgroundSecondary;
    private static final long BackgroundOptionCard;
    private static final long BackgroundCloseBtn;
    private static final Brush PrimaryGradient;
    private static final Brush MenuHeaderGradient;
    private static final Brush DividerGradient;
    private static final Brush SidebarTitleGradient;
    private static final Brush SelectedTabGradient;
    private static final Brush SwitchTrackGradient;
    private static final Brush SubmitButtonGradient;
    private static final Brush DisableSubmitButtonGradient;
    private static final SolidColor OptionCardBorder;

    private GameMenuTheme() {
    }

    public final long getTextPrimary_0d7_KjU() {
        return TextPrimary;
    }

    public final long getTextSecondary_0d7_KjU() {
        return TextSecondary;
    }

    public final long getInactiveTrackColor_0d7_KjU() {
        return InactiveTrackColor;
    }

    public final long getBackgroundPrimary_0d7_KjU() {
        return BackgroundPrimary;
    }

    public final long getBackgroundSecondary_0d7_KjU() {
        return BackgroundSecondary;
    }

    public final long getBackgroundOptionCard_0d7_KjU() {
        return BackgroundOptionCard;
    }

    public final long getBackgroundCloseBtn_0d7_KjU() {
        return BackgroundCloseBtn;
    }

    public final Brush getPrimaryGradient() {
        return PrimaryGradient;
    }

    public final Brush getMenuHeaderGradient() {
        return MenuHeaderGradient;
    }

    public final Brush getSidebarTitleGradient() {
        return SidebarTitleGradient;
    }

    public final Brush getSelectedTabGradient() {
        return SelectedTabGradient;
    }

    public final Brush getSwitchTrackGradient() {
        return SwitchTrackGradient;
    }

    public final Brush getSubmitButtonGradient() {
        return SubmitButtonGradient;
    }

    public final SolidColor getOptionCardBorder() {
        return OptionCardBorder;
    }

    static {
        // Every final static above must be assigned exactly once here or compilation fails. Token
        // values are read once, so these getters keep returning what was captured at load time.
        GameMenuTokens$Colors colors = GameMenuTokens$Colors.INSTANCE;
        TextPrimary = colors.getTextPrimary_0d7_KjU();
        TextSecondary = colors.getTextSecondary_0d7_KjU();
        PrimaryColor = colors.getPrimary_0d7_KjU();
        InactiveTrackColor = colors.getInactiveTrack_0d7_KjU();
        BackgroundPrimary = colors.getBackgroundPrimary_0d7_KjU();
        BackgroundSecondary = colors.getBackgroundSecondary_0d7_KjU();
        BackgroundOptionCard = colors.getBackgroundOptionCard_0d7_KjU();
        BackgroundCloseBtn = colors.getBackgroundCloseButton_0d7_KjU();
        GameMenuTokens$Brushes brushes = GameMenuTokens$Brushes.INSTANCE;
        PrimaryGradient = brushes.getPrimary();
        MenuHeaderGradient = brushes.getMenuHeader();
        DividerGradient = brushes.getDivider();
        SidebarTitleGradient = brushes.getSidebarTitle();
        SelectedTabGradient = brushes.getSelectedTab();
        SwitchTrackGradient = brushes.getSwitchTrack();
        SubmitButtonGradient = brushes.getSubmitButton();
        DisableSubmitButtonGradient = brushes.getDisableSubmitButton();
        // Comes from the brushes holder but is typed SolidColor, so getOptionCardBorder depends on
        // that return type.
        OptionCardBorder = brushes.getOptionCardBorder();
    }
}
