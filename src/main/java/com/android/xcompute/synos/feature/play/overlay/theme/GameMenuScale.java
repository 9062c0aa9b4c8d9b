package com.android.xcompute.synos.feature.play.overlay.theme;

/**
 * Scale factor for the in-game menu and its sub-dialogs.
 */
public final class GameMenuScale {
    private final float factor;

    public GameMenuScale(float factor) {
        this.factor = factor;
    }

    /**
     * Returns this factor relative to a parent factor.
     *
     * @param parentFactor the factor of the parent
     * @return this factor / parent factor, or 1f for non-positive inputs
     */
    public final float relativeTo(float parentFactor) {
        // A zero or negative parent returns 1f instead of dividing. NaN is not caught, because NaN
        // <= 0f is false. Example: 0.8f relative to 0.5f gives 1.6f.
        if (parentFactor <= 0f) return 1f;
        return factor / parentFactor;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GameMenuScale)) return false;
        GameMenuScale other = (GameMenuScale) o;
        // Float.compare treats NaN as equal to NaN and 0f as different from -0f, matching
        // Float.hashCode.
        return Float.compare(factor, other.factor) == 0;
    }

    @Override
    public int hashCode() {
        return Float.hashCode(factor);
    }

    @Override
    public String toString() {
        return "GameMenuScale(factor=" + factor + ")";
    }
}
