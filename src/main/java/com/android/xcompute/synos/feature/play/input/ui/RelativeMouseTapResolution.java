/*
 * An immutable pair of a click decision and a float maximum travel distance, with field-wise
 * equality, hashing and string form.
 */
package com.android.xcompute.synos.feature.play.input.ui;

public final class RelativeMouseTapResolution {
    /**
     * This field has no getter, so outside the class it is visible only through equals, hashCode
     * and toString.
     */
    private final float maxTravelDistancePx;
    private final boolean shouldEmitClick;

    /**
     * The constructor takes the boolean first and the float second, which is the reverse of the
     * order the fields are declared in.
     */
    public RelativeMouseTapResolution(boolean shouldEmitClick, float maxTravelDistancePx) {
        this.shouldEmitClick = shouldEmitClick;
        this.maxTravelDistancePx = maxTravelDistancePx;
    }

    public final boolean getShouldEmitClick() {
        return this.shouldEmitClick;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RelativeMouseTapResolution)) {
            return false;
        }
        RelativeMouseTapResolution other = (RelativeMouseTapResolution) obj;
        // Both fields must match, and the distance is compared with Float.compare, so NaN equals
        // NaN and 0.0f differs from -0.0f.
        return this.shouldEmitClick == other.shouldEmitClick && Float.compare(this.maxTravelDistancePx, other.maxTravelDistancePx) == 0;
    }

    public int hashCode() {
        return (Boolean.hashCode(this.shouldEmitClick) * 31) + Float.hashCode(this.maxTravelDistancePx);
    }

    public String toString() {
        return "RelativeMouseTapResolution(shouldEmitClick=" + this.shouldEmitClick + ", maxTravelDistancePx=" + this.maxTravelDistancePx + ")";
    }
}
