/*
 * A shared no-op handler that takes no arguments and does nothing.
 */
package com.limelight.ui.library

class EmptyCallback : Function0<Unit> {
    companion object {
        val INSTANCE = EmptyCallback()
    }

    override fun invoke() {
    }
}
