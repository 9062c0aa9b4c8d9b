/*
 * A single shared no-argument callback that does nothing when invoked.
 */
package com.limelight.ui.library

object GameLibraryRouteNoOp : () -> Unit {
    override fun invoke() {}
}
