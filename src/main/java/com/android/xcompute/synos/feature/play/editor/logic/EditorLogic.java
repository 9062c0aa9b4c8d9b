/*
 * Classifies a drop point as IntoRoulette when the roulette is active, both center coordinates are
 * set and the point lies within the trigger radius. Otherwise it returns Invalid for a screen size
 * that is not positive, or OnScreen with both coordinates normalized to the range 0 to 1.
 */
package com.android.xcompute.synos.feature.play.editor.logic;

import com.android.xcompute.synos.feature.play.editor.model.DropResult;

import kotlin.ranges.RangesKt;

public final class EditorLogic {
    public static final EditorLogic INSTANCE = new EditorLogic();

    private EditorLogic() {
    }

    public final DropResult calculateDropResult(float dropX, float dropY, int screenWidthPx, int screenHeightPx, Float rouletteCenterX, Float rouletteCenterY, boolean isRouletteActive, float headOffsetPx) {
        if (isRouletteActive && rouletteCenterX != null && rouletteCenterY != null) {
            float distance = (float) Math.hypot(dropX - rouletteCenterX, dropY - rouletteCenterY);
            // The 100 dp constant is multiplied by headOffsetPx, so a value of 2 gives 200 px; a
            // product of zero or less falls back to 400 px.
            float radiusPx = EditorConstants.INSTANCE.getROULETTE_TRIGGER_RADIUS_DP() * headOffsetPx;
            float finalRadius = radiusPx > 0.0F ? radiusPx : 400.0F;

            if (distance <= finalRadius) {
                return DropResult.IntoRoulette.INSTANCE;
            }
        }

        int screenW = screenWidthPx;
        int screenH = screenHeightPx;
        if (screenW <= 0 || screenH <= 0) {
            return DropResult.Invalid.INSTANCE;
        }
        int w = RangesKt.coerceAtLeast(screenWidthPx, 1);
        int h = RangesKt.coerceAtLeast(screenHeightPx, 1);
        // Drops beyond the screen clamp to the nearest edge: x 1200 on a 1000 px wide screen gives
        // 1.0, and x -50 gives 0.0.
        float normalizedX = RangesKt.coerceIn(dropX / w, 0.0F, 1.0F);
        float normalizedY = RangesKt.coerceIn(dropY / h, 0.0F, 1.0F);

        return new DropResult.OnScreen(normalizedX, normalizedY);
    }
}
