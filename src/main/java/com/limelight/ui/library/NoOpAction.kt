/*
 * Shared singleton lambda that does nothing when invoked and returns Unit.
 */
package com.limelight.ui.library

internal object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
