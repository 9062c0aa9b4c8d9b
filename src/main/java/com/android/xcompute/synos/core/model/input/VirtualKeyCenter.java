/*
 * Holds an immutable pixel position, xPx and yPx, with value equality, hashing and a text form
 * over both coordinates.
 */
package com.android.xcompute.synos.core.model.input;

public final class VirtualKeyCenter {
    private final float xPx;
    private final float yPx;

    public VirtualKeyCenter(float xPx, float yPx) {
        this.xPx = xPx;
        this.yPx = yPx;
    }

    public final float getXPx() {
        return xPx;
    }

    public final float getYPx() {
        return yPx;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VirtualKeyCenter)) return false;
        VirtualKeyCenter vKC = (VirtualKeyCenter) o;
        // Comparing through Float.equals rather than == makes NaN equal to NaN and 0.0 differ from
        // -0.0, which matches Float.hashCode, so equal centers hash alike.
        if (!Float.valueOf(this.xPx).equals(vKC.xPx)) return false;
        if (!Float.valueOf(this.yPx).equals(vKC.yPx)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return Float.hashCode(xPx) * 31 + Float.hashCode(yPx);
    }

    @Override
    public String toString() {
        return "VirtualKeyCenter(" + "xPx=" + xPx + ", yPx=" + yPx + ")";
    }
}
