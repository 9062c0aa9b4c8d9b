/*
 * Builds a fixed palette of Compose colors when the class initializes and exposes many of them
 * through static getters that just return the stored value. Each field passes a 32-bit ARGB
 * literal to Compose's Color factory and keeps the packed long that factory returns. Callers
 * therefore receive Color values rather than the raw literals. The fields are private static
 * final, so nothing changes after initialization, and several of them are built from identical
 * literals and compare equal.
 */
package com.android.xcompute.synos.core.designsystem.themes;

/**
 * Holds only static members and is abstract, so it cannot be instantiated directly. The first
 * getter call triggers class initialization, which evaluates every field initializer from top to
 * bottom before any value is returned.
 */
public abstract class ColorKt {
    /**
     * Compose's Color(Long) reads only the low 32 bits of its argument as alpha, red, green and
     * blue, one byte each with alpha highest, and returns a packed value. The L suffix is required
     * because this literal exceeds Integer.MAX_VALUE, and without it the line would not compile.
     */
    private static final long Purple80 = androidx.compose.ui.graphics.ColorKt.Color(4291869951L);
    private static final long PurpleGrey80 = androidx.compose.ui.graphics.ColorKt.Color(4291609308L);
    private static final long Pink40 = androidx.compose.ui.graphics.ColorKt.Color(4286403168L);
    private static final long White80 = androidx.compose.ui.graphics.ColorKt.Color(4292401368L);
    /**
     * This literal fits in an int, so Java selects Compose's Color(Int) overload instead of
     * Color(Long). Both read the same ARGB layout, so for a non-negative value up to
     * Integer.MAX_VALUE, adding or dropping the L suffix gives the same color.
     */
    private static final long Black40 = androidx.compose.ui.graphics.ColorKt.Color(1711276032);
    private static final long Black50 = androidx.compose.ui.graphics.ColorKt.Color(2147483648L);
    private static final long Black60 = androidx.compose.ui.graphics.ColorKt.Color(2566914048L);
    private static final long Black70 = androidx.compose.ui.graphics.ColorKt.Color(3003121664L);
    private static final long EmberRealmBlack = androidx.compose.ui.graphics.ColorKt.Color(4278190080L);
    /**
     * Built from the same literal as Color6126C0, so the two fields compare equal. They are still
     * independent fields, and editing one literal leaves the other unchanged.
     */
    private static final long BlastFlameVioletPurple = androidx.compose.ui.graphics.ColorKt.Color(4284556992L);
    private static final long ZeroBoundaryGreen = androidx.compose.ui.graphics.ColorKt.Color(4291231539L);
    /**
     * GunmetalGray, HomeBackground, ColorEFF3F6 and TokenSkuListGradientEnd are all built from
     * this same literal and hold equal colors. Changing any one of them does not change the other
     * three.
     */
    private static final long GunmetalGray = androidx.compose.ui.graphics.ColorKt.Color(4293915638L);
    private static final long FutureWhite = androidx.compose.ui.graphics.ColorKt.Color(4294967295L);
    private static final long HomeBackground = androidx.compose.ui.graphics.ColorKt.Color(4293915638L);
    private static final long PlaceholderBg = androidx.compose.ui.graphics.ColorKt.Color(4293256677L);
    private static final long PlaceholderIconTint = androidx.compose.ui.graphics.ColorKt.Color(4291611852L);
    private static final long Color1F1F1F = androidx.compose.ui.graphics.ColorKt.Color(4280229663L);
    private static final long Color333333 = androidx.compose.ui.graphics.ColorKt.Color(4281545523L);
    /**
     * Equal to BlastFlameVioletPurple because both are built from one literal.
     */
    private static final long Color6126C0 = androidx.compose.ui.graphics.ColorKt.Color(4284556992L);
    private static final long ColorEFF3F6 = androidx.compose.ui.graphics.ColorKt.Color(4293915638L);
    private static final long Color808080 = androidx.compose.ui.graphics.ColorKt.Color(4286611584L);
    private static final long ColorD7DBDD = androidx.compose.ui.graphics.ColorKt.Color(4292336605L);
    private static final long ColorD9D9D9 = androidx.compose.ui.graphics.ColorKt.Color(4292467161L);
    private static final long Color999999 = androidx.compose.ui.graphics.ColorKt.Color(4288256409L);
    private static final long Color7DD73D = androidx.compose.ui.graphics.ColorKt.Color(4286437181L);
    private static final long ColorCCFF00 = androidx.compose.ui.graphics.ColorKt.Color(4291624704L);
    private static final long Color17CE5D = androidx.compose.ui.graphics.ColorKt.Color(4279750237L);
    private static final long Color51824B = androidx.compose.ui.graphics.ColorKt.Color(4283531851L);
    private static final long ColorED4245 = androidx.compose.ui.graphics.ColorKt.Color(4293739077L);
    private static final long Color3929A2 = androidx.compose.ui.graphics.ColorKt.Color(4281936290L);
    private static final long ColorF96D6D = androidx.compose.ui.graphics.ColorKt.Color(4294536557L);
    private static final long ColorFFA012 = androidx.compose.ui.graphics.ColorKt.Color(4294942738L);
    private static final long ColorF5F5F5 = androidx.compose.ui.graphics.ColorKt.Color(4294309365L);
    private static final long ColorAAAAAA = androidx.compose.ui.graphics.ColorKt.Color(4289374890L);
    private static final long Color474752 = androidx.compose.ui.graphics.ColorKt.Color(4282861394L);
    private static final long ColorADB9C3 = androidx.compose.ui.graphics.ColorKt.Color(4289575363L);
    private static final long Color666666 = androidx.compose.ui.graphics.ColorKt.Color(4284900966L);
    private static final long ColorDEE4EF = androidx.compose.ui.graphics.ColorKt.Color(4292797679L);
    private static final long ColorDBDEE1 = androidx.compose.ui.graphics.ColorKt.Color(4292599521L);
    private static final long ColorE0E0E0 = androidx.compose.ui.graphics.ColorKt.Color(4292927712L);
    private static final long ColorE0E3E6 = androidx.compose.ui.graphics.ColorKt.Color(4292928486L);
    private static final long ColorE8E8E8 = androidx.compose.ui.graphics.ColorKt.Color(4293454056L);
    private static final long Color5464A2 = androidx.compose.ui.graphics.ColorKt.Color(4283720866L);
    private static final long AppBackground = androidx.compose.ui.graphics.ColorKt.Color(4293586415L);
    /**
     * Built from the same literal as TokenGrayText, so getColorEmptyText and getTokenGrayText
     * return equal values.
     */
    private static final long ColorEmptyText = androidx.compose.ui.graphics.ColorKt.Color(4287137928L);
    /**
     * Shares its literal with TokenHeaderGradientEnd, so the two fields compare equal.
     */
    private static final long TokenPageBackground = androidx.compose.ui.graphics.ColorKt.Color(4280096616L);
    /**
     * Like Black40, this literal fits in an int and goes through Color(Int), which applies the
     * same ARGB reading as the Long overload.
     */
    private static final long TokenHeaderGradientStart = androidx.compose.ui.graphics.ColorKt.Color(1906536);
    private static final long TokenHeaderGradientEnd = androidx.compose.ui.graphics.ColorKt.Color(4280096616L);
    private static final long TokenLightPurple = androidx.compose.ui.graphics.ColorKt.Color(4292468223L);
    private static final long TokenAmountPurple = androidx.compose.ui.graphics.ColorKt.Color(4290100223L);
    private static final long TokenLabelPurple = androidx.compose.ui.graphics.ColorKt.Color(4288389871L);
    private static final long TokenPlaytimePurple = androidx.compose.ui.graphics.ColorKt.Color(4284376499L);
    private static final long TokenButtonGradientStart = androidx.compose.ui.graphics.ColorKt.Color(4278861469L);
    private static final long TokenButtonGradientEnd = androidx.compose.ui.graphics.ColorKt.Color(4284291238L);
    private static final long TokenPlaytimeBlue = androidx.compose.ui.graphics.ColorKt.Color(4279647395L);
    private static final long TokenTagGradientStart = androidx.compose.ui.graphics.ColorKt.Color(4292365645L);
    /**
     * Built from the same literal as ColorFFA012, so the two fields hold equal colors.
     */
    private static final long TokenTagGradientEnd = androidx.compose.ui.graphics.ColorKt.Color(4294942738L);
    private static final long TokenDisabledButton = androidx.compose.ui.graphics.ColorKt.Color(4291546834L);
    /**
     * Another int-sized literal, so it also resolves to the Color(Int) overload.
     */
    private static final long TokenCardShadow = androidx.compose.ui.graphics.ColorKt.Color(860440707);
    private static final long TokenGrayText = androidx.compose.ui.graphics.ColorKt.Color(4287137928L);
    private static final long TokenSkuListGradientStart = androidx.compose.ui.graphics.ColorKt.Color(4293192430L);
    /**
     * One of four fields sharing the GunmetalGray literal.
     */
    private static final long TokenSkuListGradientEnd = androidx.compose.ui.graphics.ColorKt.Color(4293915638L);
    private static final long BonusGreen = androidx.compose.ui.graphics.ColorKt.Color(4284005151L);
    private static final long BonusGreenBg = androidx.compose.ui.graphics.ColorKt.Color(4293654509L);
    private static final long ChargeToken = androidx.compose.ui.graphics.ColorKt.Color(4294959479L);
    private static final long BonusBlue = androidx.compose.ui.graphics.ColorKt.Color(4281087169L);
    private static final long BonusBlueEnd = androidx.compose.ui.graphics.ColorKt.Color(4285231575L);
    private static final long BonusLabelBlue = androidx.compose.ui.graphics.ColorKt.Color(4278198681L);
    private static final long BonusTimerBackground = androidx.compose.ui.graphics.ColorKt.Color(4293126123L);
    private static final long BonusIconBlue = androidx.compose.ui.graphics.ColorKt.Color(4290758911L);
    private static final long BonusMetalStart = androidx.compose.ui.graphics.ColorKt.Color(4286013857L);
    private static final long BonusMetalDeep = androidx.compose.ui.graphics.ColorKt.Color(4281089399L);
    private static final long BonusMetalEnd = androidx.compose.ui.graphics.ColorKt.Color(4286945483L);
    private static final long BonusGoldDeep = androidx.compose.ui.graphics.ColorKt.Color(4294946079L);

    /**
     * Each getter is a plain read of a field fixed at class initialization, so repeated calls
     * return the same value and compute nothing. The long it returns is Compose's packed Color,
     * not the ARGB literal written in the initializer.
     */
    public static final long getAppBackground() {
        return AppBackground;
    }

    public static final long getBlack40() {
        // Returns a color built through the Int overload, and it equals what Color(1711276032L)
        // would give.
        return Black40;
    }

    public static final long getBlack50() {
        return Black50;
    }

    public static final long getBlack60() {
        return Black60;
    }

    public static final long getBlack70() {
        return Black70;
    }

    public static final long getEmberRealmBlack() {
        return EmberRealmBlack;
    }

    /**
     * Returns a value equal to getColor6126C0(), since both fields share one literal.
     */
    public static final long getBlastFlameVioletPurple() {
        return BlastFlameVioletPurple;
    }

    public static final long getBonusGreen() {
        return BonusGreen;
    }

    public static final long getBonusGreenBg() {
        return BonusGreenBg;
    }

    public static final long getChargeToken() {
        return ChargeToken;
    }

    public static final long getColor3929A2() {
        return Color3929A2;
    }

    public static final long getColor474752() {
        return Color474752;
    }

    /**
     * Equal to getBlastFlameVioletPurple(), since both fields come from one literal.
     */
    public static final long getColor6126C0() {
        return Color6126C0;
    }

    public static final long getColor7DD73D() {
        return Color7DD73D;
    }

    public static final long getColor999999() {
        return Color999999;
    }

    public static final long getColorAAAAAA() {
        return ColorAAAAAA;
    }

    public static final long getColorCCFF00() {
        return ColorCCFF00;
    }

    public static final long getColorD9D9D9() {
        return ColorD9D9D9;
    }

    public static final long getColorED4245() {
        return ColorED4245;
    }

    /**
     * Returns the same color as getTokenGrayText().
     */
    public static final long getColorEmptyText() {
        return ColorEmptyText;
    }

    /**
     * Holds the same color as the TokenTagGradientEnd field.
     */
    public static final long getColorFFA012() {
        return ColorFFA012;
    }

    /**
     * Equal to getHomeBackground(), since both fields are built from the same literal.
     */
    public static final long getGunmetalGray() {
        return GunmetalGray;
    }

    public static final long getFutureWhite() {
        return FutureWhite;
    }

    /**
     * Equal to getGunmetalGray(), since both fields are built from the same literal.
     */
    public static final long getHomeBackground() {
        return HomeBackground;
    }

    public static final long getPlaceholderBg() {
        return PlaceholderBg;
    }

    public static final long getPlaceholderIconTint() {
        return PlaceholderIconTint;
    }

    public static final long getPurple80() {
        return Purple80;
    }

    public static final long getPurpleGrey80() {
        return PurpleGrey80;
    }

    public static final long getTokenAmountPurple() {
        return TokenAmountPurple;
    }

    public static final long getTokenButtonGradientEnd() {
        return TokenButtonGradientEnd;
    }

    public static final long getTokenButtonGradientStart() {
        return TokenButtonGradientStart;
    }

    public static final long getTokenCardShadow() {
        // Returns a color built through the Int overload from an int-sized literal.
        return TokenCardShadow;
    }

    public static final long getTokenDisabledButton() {
        return TokenDisabledButton;
    }

    /**
     * Returns the same color as getColorEmptyText().
     */
    public static final long getTokenGrayText() {
        return TokenGrayText;
    }

    /**
     * Equal to getTokenPageBackground(), since both fields are built from one literal.
     */
    public static final long getTokenHeaderGradientEnd() {
        return TokenHeaderGradientEnd;
    }

    /**
     * Returns a color built through the Int overload, like getBlack40() and getTokenCardShadow().
     */
    public static final long getTokenHeaderGradientStart() {
        return TokenHeaderGradientStart;
    }

    public static final long getTokenLabelPurple() {
        return TokenLabelPurple;
    }

    public static final long getTokenLightPurple() {
        return TokenLightPurple;
    }

    /**
     * Equal to getTokenHeaderGradientEnd(), since both fields are built from one literal.
     */
    public static final long getTokenPageBackground() {
        return TokenPageBackground;
    }

    public static final long getTokenPlaytimeBlue() {
        return TokenPlaytimeBlue;
    }

    public static final long getTokenPlaytimePurple() {
        return TokenPlaytimePurple;
    }

    /**
     * Returns a value equal to getGunmetalGray() and getHomeBackground().
     */
    public static final long getTokenSkuListGradientEnd() {
        return TokenSkuListGradientEnd;
    }

    public static final long getTokenSkuListGradientStart() {
        return TokenSkuListGradientStart;
    }

    public static final long getWhite80() {
        return White80;
    }

    public static final long getZeroBoundaryGreen() {
        // Like every getter here, returns the packed Compose color rather than the ARGB literal.
        // That long differs from the initializer's literal, so it should not be passed back into
        // Color(Long) as if it were ARGB.
        return ZeroBoundaryGreen;
    }
}
