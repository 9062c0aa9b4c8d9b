/*
 * A Boolean callback that ignores its argument and does nothing.
 */
package com.limelight.ui.pay

internal object IgnoreBoolean : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        Unit
    }
}
