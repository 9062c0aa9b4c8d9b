package com.limelight.ui.library

/**
 * Stateless no-op callback; one shared INSTANCE serves every caller.
 */
class NodeSelectionDialogLambda1 : Function0<Unit> {
    companion object {
        val INSTANCE = NodeSelectionDialogLambda1()
    }

    override fun invoke() {
    }
}
