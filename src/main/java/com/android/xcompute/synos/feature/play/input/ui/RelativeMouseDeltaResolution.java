/*
 * An immutable result that holds whole-number x and y deltas together with a float remainder for
 * each axis, with field-wise equality, hashing and string form.
 */
package com.android.xcompute.synos.feature.play.input.ui;

public final class RelativeMouseDeltaResolution {
    private final int dx;
    private final int dy;
    private final float remainingX;
    private final float remainingY;

    public RelativeMouseDeltaResolution(int dx, int dy, float remainingX, float remainingY) {
        this.dx = dx;
        this.dy = dy;
        this.remainingX = remainingX;
        this.remainingY = remainingY;
    }

    public final int getDx() {
        return this.dx;
    }

    public final int getDy() {
        return this.dy;
    }

    public final float getRemainingX() {
        return this.remainingX;
    }

    public final float getRemainingY() {
        return this.remainingY;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RelativeMouseDeltaResolution)) {
            return false;
        }
        RelativeMouseDeltaResolution other = (RelativeMouseDeltaResolution) obj;
        // All four fields must match, and the float remainders use Float.compare, so NaN equals
        // NaN and 0.0f differs from -0.0f.
        return this.dx == other.dx && this.dy == other.dy && Float.compare(this.remainingX, other.remainingX) == 0 && Float.compare(this.remainingY, other.remainingY) == 0;
    }

    public int hashCode() {
        // Folds dx, dy, remainingX and remainingY in that order with a multiplier of 31. For dx 1,
        // dy 2 and both remainders 0.0f: 1*31+2 = 33, 33*31 = 1023, 1023*31 = 31713, 31713*31 =
        // 983103.
        return (((((Integer.hashCode(this.dx) * 31) + Integer.hashCode(this.dy)) * 31) + Float.hashCode(this.remainingX)) * 31) + Float.hashCode(this.remainingY);
    }

    public String toString() {
        return "RelativeMouseDeltaResolution(dx=" + this.dx + ", dy=" + this.dy + ", remainingX=" + this.remainingX + ", remainingY=" + this.remainingY + ")";
    }
}
