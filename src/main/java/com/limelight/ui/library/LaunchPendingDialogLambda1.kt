package com.limelight.ui.library

/**
 * Stateless no-op callback; one shared INSTANCE serves every caller.
 */
class LaunchPendingDialogLambda1 : Function0<Unit> {
    companion object {
        val INSTANCE = LaunchPendingDialogLambda1()
    }

    override fun invoke() {
    }
}
