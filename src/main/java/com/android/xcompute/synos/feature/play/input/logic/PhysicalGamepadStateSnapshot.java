/*
 * Captures one immutable reading of a physical gamepad. Six flags record whether each of the two
 * triggers and the four d-pad directions is down, and four floats hold the X and Y axes of the
 * left and right sticks. Equality, hashing and the text form all cover the same ten fields in
 * declaration order, and two snapshots are equal only when every flag and every axis matches.
 */
package com.android.xcompute.synos.feature.play.input.logic;

public final class PhysicalGamepadStateSnapshot {
    /**
     * Trigger state is kept only as a boolean, not as an analog pressure value.
     */
    private final boolean leftTriggerDown;
    private final boolean rightTriggerDown;
    /**
     * Each d-pad direction has its own flag, so any combination, opposite directions included, can
     * be stored.
     */
    private final boolean dpadUpDown;
    private final boolean dpadDownDown;
    private final boolean dpadLeftDown;
    private final boolean dpadRightDown;
    /**
     * Stick axes are stored exactly as given; the constructor applies no range check and no dead
     * zone.
     */
    private final float leftX;
    private final float leftY;
    private final float rightX;
    private final float rightY;

    /**
     * Arguments follow field order, six flags and then leftX, leftY, rightX and rightY, so
     * swapping two floats still compiles and silently mixes the axes.
     */
    public PhysicalGamepadStateSnapshot(boolean leftTriggerDown, boolean rightTriggerDown, boolean dpadUpDown, boolean dpadDownDown, boolean dpadLeftDown, boolean dpadRightDown, float leftX, float leftY, float rightX, float rightY) {
        this.leftTriggerDown = leftTriggerDown;
        this.rightTriggerDown = rightTriggerDown;
        this.dpadUpDown = dpadUpDown;
        this.dpadDownDown = dpadDownDown;
        this.dpadLeftDown = dpadLeftDown;
        this.dpadRightDown = dpadRightDown;
        this.leftX = leftX;
        this.leftY = leftY;
        this.rightX = rightX;
        this.rightY = rightY;
    }

    public final boolean getLeftTriggerDown() {
        return this.leftTriggerDown;
    }

    public final boolean getRightTriggerDown() {
        return this.rightTriggerDown;
    }

    public final boolean getDpadUpDown() {
        return this.dpadUpDown;
    }

    public final boolean getDpadDownDown() {
        return this.dpadDownDown;
    }

    public final boolean getDpadLeftDown() {
        return this.dpadLeftDown;
    }

    public final boolean getDpadRightDown() {
        return this.dpadRightDown;
    }

    public final float getLeftX() {
        return this.leftX;
    }

    public final float getLeftY() {
        return this.leftY;
    }

    public final float getRightX() {
        return this.rightX;
    }

    public final float getRightY() {
        return this.rightY;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PhysicalGamepadStateSnapshot)) return false;
        PhysicalGamepadStateSnapshot pGSS = (PhysicalGamepadStateSnapshot) o;
        if (leftTriggerDown != pGSS.leftTriggerDown) return false;
        if (rightTriggerDown != pGSS.rightTriggerDown) return false;
        if (dpadUpDown != pGSS.dpadUpDown) return false;
        if (dpadDownDown != pGSS.dpadDownDown) return false;
        if (dpadLeftDown != pGSS.dpadLeftDown) return false;
        if (dpadRightDown != pGSS.dpadRightDown) return false;
        // Axes compare through Float.equals, so a NaN axis still matches NaN and 0.0 does not
        // match -0.0, which keeps equality consistent with Float.hashCode.
        if (!Float.valueOf(this.leftX).equals(pGSS.leftX)) return false;
        if (!Float.valueOf(this.leftY).equals(pGSS.leftY)) return false;
        if (!Float.valueOf(this.rightX).equals(pGSS.rightX)) return false;
        if (!Float.valueOf(this.rightY).equals(pGSS.rightY)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Folds all ten fields with a multiply-by-31 chain, flags first and axes last, in the same
        // order that equals checks them.
        return ((((((((Boolean.hashCode(leftTriggerDown) * 31 + Boolean.hashCode(rightTriggerDown)) * 31 + Boolean.hashCode(dpadUpDown)) * 31 + Boolean.hashCode(dpadDownDown)) * 31 + Boolean.hashCode(dpadLeftDown)) * 31 + Boolean.hashCode(dpadRightDown)) * 31 + Float.hashCode(leftX)) * 31 + Float.hashCode(leftY)) * 31 + Float.hashCode(rightX)) * 31 + Float.hashCode(rightY);
    }

    @Override
    public String toString() {
        return "PhysicalGamepadStateSnapshot(" + "leftTriggerDown=" + leftTriggerDown + ", rightTriggerDown=" + rightTriggerDown + ", dpadUpDown=" + dpadUpDown + ", dpadDownDown=" + dpadDownDown + ", dpadLeftDown=" + dpadLeftDown + ", dpadRightDown=" + dpadRightDown + ", leftX=" + leftX + ", leftY=" + leftY + ", rightX=" + rightX + ", rightY=" + rightY + ")";
    }
}
