/*
 * A no-op callback: invoking it does nothing and returns Unit.
 */
package com.limelight.ui.compose

internal object ForceUpdateEmptyAction : () -> Unit {
    override fun invoke() = Unit
}
