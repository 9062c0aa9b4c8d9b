package com.android.xcompute.synos.feature.play.editor.logic;

import androidx.compose.ui.unit.Dp;

public final class EditorConstants {
    public static final EditorConstants INSTANCE = new EditorConstants();

    /**
     * A raw float in dp units; callers must multiply it by a pixel factor.
     */
    private static final float ROULETTE_TRIGGER_RADIUS_DP = Dp.constructor_impl(100);

    private EditorConstants() {
    }

    public final float getROULETTE_TRIGGER_RADIUS_DP_D9Ej5fM() {
        return ROULETTE_TRIGGER_RADIUS_DP;
    }
}
