/*
 * Turns raw touch deltas into whole mouse moves, scaling by density and a sensitivity factor and
 * carrying each axis's leftover fraction into the next call.
 */
package com.limelight.binding.input.touch;

final class TouchMouseMotion {
    /**
     * Same value that sensitivity 50 produces.
     */
    private double speedFactor = 50d / 50d * 3d;
    // Fractional movement carried over to the next event
    private double remainingX;
    private double remainingY;

    void setSensitivity(int percent) {
        int clamped = Math.max(0, Math.min(100, percent));
        double multiplier = (double) clamped / 50d;
        // The floor keeps 0 percent moving at factor 0.6; 100 percent gives 6.
        multiplier = Math.max(0.2d, multiplier);
        speedFactor = multiplier * 3d;
    }

    void reset() {
        remainingX = 0d;
        remainingY = 0d;
    }

    int scaleX(int rawDeltaX, double densityScale) {
        double deltaX = rawDeltaX * densityScale * speedFactor;
        deltaX += remainingX;
        // The cast truncates toward zero, so -1.7 yields -1 and keeps -0.7 as the remainder.
        int discrete = (int) deltaX;
        remainingX = deltaX - discrete;
        return discrete;
    }

    int scaleY(int rawDeltaY, double densityScale) {
        double deltaY = rawDeltaY * densityScale * speedFactor;
        deltaY += remainingY;
        int discrete = (int) deltaY;
        remainingY = deltaY - discrete;
        return discrete;
    }
}
