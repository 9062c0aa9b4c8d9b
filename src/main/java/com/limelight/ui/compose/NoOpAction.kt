/*
 * Shared callback that does nothing, for places that require a () -> Unit.
 */
package com.limelight.ui.compose

internal object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
