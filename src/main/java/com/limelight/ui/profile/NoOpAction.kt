package com.limelight.ui.profile

/** Callback that does nothing. */
private object NoOpAction : () -> Unit {
    /**
     * Fills parameters that require a callback when nothing should happen.
     */
    override fun invoke() = Unit
}
