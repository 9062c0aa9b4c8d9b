/*
 * Holds an immutable pixel width and height with value equality, hashing and a text form; scaled
 * derives a new size and leaves this one unchanged.
 */
package com.android.xcompute.synos.core.model.input;

public final class VirtualKeyElementSize {
    private final float widthPx;
    private final float heightPx;

    public VirtualKeyElementSize(float widthPx, float heightPx) {
        this.widthPx = widthPx;
        this.heightPx = heightPx;
    }

    public final float getWidthPx() {
        return widthPx;
    }

    public final float getHeightPx() {
        return heightPx;
    }

    /**
     * Multiplies both sides by the same factor, so 80 by 40 scaled by 1.5 gives 120 by 60; no
     * check is made on the factor, so a negative factor yields negative sides.
     */
    public final VirtualKeyElementSize scaled(float scale) {
        return new VirtualKeyElementSize(widthPx * scale, heightPx * scale);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VirtualKeyElementSize)) return false;
        VirtualKeyElementSize vKES = (VirtualKeyElementSize) o;
        // Float.equals treats NaN as equal to itself and 0.0 as distinct from -0.0, consistent
        // with the Float.hashCode values combined below.
        if (!Float.valueOf(this.widthPx).equals(vKES.widthPx)) return false;
        if (!Float.valueOf(this.heightPx).equals(vKES.heightPx)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return Float.hashCode(widthPx) * 31 + Float.hashCode(heightPx);
    }

    @Override
    public String toString() {
        return "VirtualKeyElementSize(" + "widthPx=" + widthPx + ", heightPx=" + heightPx + ")";
    }
}
