/*
 * Immutable value recording whether a gamepad, keyboard and mouse are connected; equality, hashing
 * and the text form all use all three flags.
 */
package com.android.xcompute.synos.feature.play.screen;

public final class ConnectedPhysicalInputDevices {
    private final boolean hasGamepad;
    private final boolean hasKeyboard;
    private final boolean hasMouse;

    public ConnectedPhysicalInputDevices(boolean hasGamepad, boolean hasKeyboard, boolean hasMouse) {
        this.hasGamepad = hasGamepad;
        this.hasKeyboard = hasKeyboard;
        this.hasMouse = hasMouse;
    }

    public final boolean getHasGamepad() {
        return hasGamepad;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ConnectedPhysicalInputDevices)) return false;
        ConnectedPhysicalInputDevices other = (ConnectedPhysicalInputDevices) o;
        // Two instances are equal exactly when all three flags match, e.g. (true,false,false)
        // differs from (true,true,false).
        return hasGamepad == other.hasGamepad
                && hasKeyboard == other.hasKeyboard
                && hasMouse == other.hasMouse;
    }

    @Override
    public int hashCode() {
        // Folds the flags with multiplier 31 in field order; Boolean.hashCode gives 1231 for true
        // and 1237 for false, so equal objects hash alike.
        return (Boolean.hashCode(hasGamepad) * 31 + Boolean.hashCode(hasKeyboard)) * 31 + Boolean.hashCode(hasMouse);
    }

    @Override
    public String toString() {
        return "ConnectedPhysicalInputDevices(hasGamepad=" + hasGamepad + ", hasKeyboard=" + hasKeyboard
                + ", hasMouse=" + hasMouse + ")";
    }
}
