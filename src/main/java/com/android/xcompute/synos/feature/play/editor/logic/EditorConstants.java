/*
 * Keeps the roulette trigger radius of 100 dp in a singleton that exposes it only through a
 * getter.
 */
package com.android.xcompute.synos.feature.play.editor.logic;

public final class EditorConstants {
    public static final EditorConstants INSTANCE = new EditorConstants();

    private static final float ROULETTE_TRIGGER_RADIUS_DP = 100f;

    private EditorConstants() {
    }

    public final float getROULETTE_TRIGGER_RADIUS_DP() {
        return ROULETTE_TRIGGER_RADIUS_DP;
    }
}
