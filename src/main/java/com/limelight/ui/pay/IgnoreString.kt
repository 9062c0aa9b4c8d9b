/*
 * A String callback that ignores its argument and does nothing.
 */
package com.limelight.ui.pay

internal object IgnoreString : (String) -> Unit {
    override fun invoke(value: String) {
        Unit
    }
}
