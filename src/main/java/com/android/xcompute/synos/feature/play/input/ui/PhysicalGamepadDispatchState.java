/*
 * Holds the pressed state of both triggers and the four d-pad directions, plus the X and Y axes of
 * two sticks, as mutable fields. Callers update the fields one at a time through setters.
 * snapshot() copies every field into a PhysicalGamepadStateSnapshot, and clear() returns all of
 * them to released and zero. The class does no synchronisation, so callers that share one instance
 * must order their updates and snapshots themselves.
 */
package com.android.xcompute.synos.feature.play.input.ui;

import com.android.xcompute.synos.feature.play.input.logic.PhysicalGamepadStateSnapshot;

public final class PhysicalGamepadDispatchState {
    /**
     * A new instance starts with every flag false and every axis at 0.0f, which are the same
     * values clear() restores.
     */
    private boolean dpadDownDown;
    private boolean dpadLeftDown;
    private boolean dpadRightDown;
    private boolean dpadUpDown;
    private boolean leftTriggerDown;
    private float leftX;
    private float leftY;
    private boolean rightTriggerDown;
    private float rightX;
    private float rightY;

    public PhysicalGamepadDispatchState() {
    }

    public final boolean getLeftTriggerDown() {
        return this.leftTriggerDown;
    }

    public final void setLeftTriggerDown(boolean leftTriggerDown) {
        this.leftTriggerDown = leftTriggerDown;
    }

    public final boolean getRightTriggerDown() {
        return this.rightTriggerDown;
    }

    public final void setRightTriggerDown(boolean rightTriggerDown) {
        this.rightTriggerDown = rightTriggerDown;
    }

    public final boolean getDpadUpDown() {
        return this.dpadUpDown;
    }

    public final void setDpadUpDown(boolean dpadUpDown) {
        this.dpadUpDown = dpadUpDown;
    }

    public final boolean getDpadDownDown() {
        return this.dpadDownDown;
    }

    public final void setDpadDownDown(boolean dpadDownDown) {
        this.dpadDownDown = dpadDownDown;
    }

    public final boolean getDpadLeftDown() {
        return this.dpadLeftDown;
    }

    public final void setDpadLeftDown(boolean dpadLeftDown) {
        this.dpadLeftDown = dpadLeftDown;
    }

    public final boolean getDpadRightDown() {
        return this.dpadRightDown;
    }

    public final void setDpadRightDown(boolean dpadRightDown) {
        this.dpadRightDown = dpadRightDown;
    }

    public final float getLeftX() {
        return this.leftX;
    }

    public final void setLeftX(float leftX) {
        this.leftX = leftX;
    }

    public final float getLeftY() {
        return this.leftY;
    }

    public final void setLeftY(float leftY) {
        this.leftY = leftY;
    }

    public final float getRightX() {
        return this.rightX;
    }

    public final void setRightX(float rightX) {
        this.rightX = rightX;
    }

    public final float getRightY() {
        return this.rightY;
    }

    public final void setRightY(float rightY) {
        this.rightY = rightY;
    }

    /**
     * The argument order is left trigger, right trigger, up, down, left, right, then leftX, leftY,
     * rightX, rightY. This differs from the order the fields are declared in, so it must be kept
     * aligned with the snapshot constructor's parameters.
     */
    public final PhysicalGamepadStateSnapshot snapshot() {
        return new PhysicalGamepadStateSnapshot(this.leftTriggerDown, this.rightTriggerDown, this.dpadUpDown, this.dpadDownDown, this.dpadLeftDown, this.dpadRightDown, this.leftX, this.leftY, this.rightX, this.rightY);
    }

    /**
     * Returns the object to the state of a freshly constructed instance, so a later snapshot()
     * reports every flag false and every axis at 0.0f.
     */
    public final void clear() {
        this.leftTriggerDown = false;
        this.rightTriggerDown = false;
        this.dpadUpDown = false;
        this.dpadDownDown = false;
        this.dpadLeftDown = false;
        this.dpadRightDown = false;
        this.leftX = 0.0f;
        this.leftY = 0.0f;
        this.rightX = 0.0f;
        this.rightY = 0.0f;
    }
}
