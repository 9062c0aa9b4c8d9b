package com.limelight.ui.library

/**
 * Shared callback that does nothing; every use receives this same instance.
 */
object GameLibraryRouteNoOp5 : () -> Unit {
    override fun invoke() {}
}
