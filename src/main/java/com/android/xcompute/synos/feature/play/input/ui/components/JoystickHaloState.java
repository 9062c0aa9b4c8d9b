/*
 * An immutable value describing a joystick halo: a centre point, an offset, an angle, a scale, an
 * opacity and a max-range flag. It adds field-wise equality, hashing and a string form, so two
 * states built from the same numbers compare equal.
 */
package com.android.xcompute.synos.feature.play.input.ui.components;

public final class JoystickHaloState {
    /**
     * centerX and centerY have no getters, so they take part only in equals, hashCode and
     * toString.
     */
    private final float angle;
    private final float centerX;
    private final float centerY;
    private final float haloOffsetX;
    private final float haloOffsetY;
    private final boolean isMaxRange;
    private final float opacity;
    private final float scale;

    /**
     * The parameters run centre, offset, angle, scale, opacity, then the flag, not in the order
     * the fields are declared, so callers passing arguments by position must follow this
     * signature.
     */
    public JoystickHaloState(float centerX, float centerY, float haloOffsetX, float haloOffsetY, float angle,
            float scale, float opacity, boolean isMaxRange) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.haloOffsetX = haloOffsetX;
        this.haloOffsetY = haloOffsetY;
        this.angle = angle;
        this.scale = scale;
        this.opacity = opacity;
        this.isMaxRange = isMaxRange;
    }

    public final float getHaloOffsetX() {
        return haloOffsetX;
    }

    public final float getHaloOffsetY() {
        return haloOffsetY;
    }

    public final float getAngle() {
        return angle;
    }

    public final float getScale() {
        return scale;
    }

    public final float getOpacity() {
        return opacity;
    }

    public final boolean isMaxRange() {
        return isMaxRange;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof JoystickHaloState)) {
            return false;
        }
        JoystickHaloState other = (JoystickHaloState) obj;
        // Each float is compared with Float.compare, so NaN matches NaN and 0.0f does not match
        // -0.0f, which keeps equals consistent with hashCode.
        return Float.compare(centerX, other.centerX) == 0 && Float.compare(centerY, other.centerY) == 0
                && Float.compare(haloOffsetX, other.haloOffsetX) == 0
                && Float.compare(haloOffsetY, other.haloOffsetY) == 0 && Float.compare(angle, other.angle) == 0
                && Float.compare(scale, other.scale) == 0 && Float.compare(opacity, other.opacity) == 0
                && isMaxRange == other.isMaxRange;
    }

    public int hashCode() {
        // Combines the eight fields in constructor order with a multiplier of 31; int overflow
        // wraps silently, which is harmless for a hash.
        return (((((((((((((Float.hashCode(centerX) * 31) + Float.hashCode(centerY)) * 31)
                + Float.hashCode(haloOffsetX)) * 31) + Float.hashCode(haloOffsetY)) * 31) + Float.hashCode(angle))
                * 31) + Float.hashCode(scale)) * 31) + Float.hashCode(opacity)) * 31) + Boolean.hashCode(isMaxRange);
    }

    public String toString() {
        return "JoystickHaloState(centerX=" + centerX + ", centerY=" + centerY + ", haloOffsetX=" + haloOffsetX
                + ", haloOffsetY=" + haloOffsetY + ", angle=" + angle + ", scale=" + scale + ", opacity=" + opacity
                + ", isMaxRange=" + isMaxRange + ")";
    }
}
