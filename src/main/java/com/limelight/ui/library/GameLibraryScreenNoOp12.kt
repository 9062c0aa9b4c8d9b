package com.limelight.ui.library

/**
 * A callback that does nothing, shared as a single object instance.
 */
internal object GameLibraryScreenNoOp12 : () -> Unit {
    override fun invoke() = Unit
}
