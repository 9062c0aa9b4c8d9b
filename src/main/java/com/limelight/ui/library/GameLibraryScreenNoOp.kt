package com.limelight.ui.library

/**
 * A callback that does nothing, shared as a single object instance, so passing it allocates
 * nothing new.
 */
internal object GameLibraryScreenNoOp : () -> Unit {
    override fun invoke() = Unit
}
