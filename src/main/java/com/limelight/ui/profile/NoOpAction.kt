package com.limelight.ui.profile

/** Callback that does nothing. */
internal object NoOpAction : () -> Unit {
    /**
     * Fills parameters that require a callback when nothing should happen.
     */
    override fun invoke() = Unit
}
