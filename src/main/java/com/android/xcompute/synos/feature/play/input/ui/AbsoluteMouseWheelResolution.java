/*
 * An immutable value that pairs an integer step count with a leftover float vertical delta, and
 * compares, hashes and prints them field by field.
 */
package com.android.xcompute.synos.feature.play.input.ui;

public final class AbsoluteMouseWheelResolution {
    private final int emittedSteps;
    private final float remainingDeltaY;

    public AbsoluteMouseWheelResolution(int emittedSteps, float remainingDeltaY) {
        this.emittedSteps = emittedSteps;
        this.remainingDeltaY = remainingDeltaY;
    }

    public final int getEmittedSteps() {
        return this.emittedSteps;
    }

    public final float getRemainingDeltaY() {
        return this.remainingDeltaY;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AbsoluteMouseWheelResolution)) {
            return false;
        }
        AbsoluteMouseWheelResolution other = (AbsoluteMouseWheelResolution) obj;
        // Float.compare is used instead of ==, so NaN equals NaN and 0.0f differs from -0.0f,
        // which keeps equals consistent with hashCode.
        return this.emittedSteps == other.emittedSteps && Float.compare(this.remainingDeltaY, other.remainingDeltaY) == 0;
    }

    public int hashCode() {
        // Combines the fields with the usual multiplier of 31; for example, 2 steps and a
        // remainder of 0.0f give 2*31 + 0 = 62.
        return (Integer.hashCode(this.emittedSteps) * 31) + Float.hashCode(this.remainingDeltaY);
    }

    public String toString() {
        return "AbsoluteMouseWheelResolution(emittedSteps=" + this.emittedSteps + ", remainingDeltaY=" + this.remainingDeltaY + ")";
    }
}
