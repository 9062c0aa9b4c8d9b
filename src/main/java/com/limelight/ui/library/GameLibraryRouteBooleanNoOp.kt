/*
 * A single shared Boolean callback that ignores its argument and does nothing.
 */
package com.limelight.ui.library

object GameLibraryRouteBooleanNoOp : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {}
}
