package com.limelight.ui.library

/**
 * A single shared object, so passing this callback allocates nothing new.
 */
internal object GameLibraryScreenNoOp1 : () -> Unit {
    override fun invoke() = Unit
}
