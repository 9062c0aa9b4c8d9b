/*
 * Formats a byte as two lowercase hex digits, e.g. 10 becomes 0a.
 */
package com.limelight.ui.pay

internal object HexByteFormatter : (Byte) -> CharSequence {
    override fun invoke(value: Byte): CharSequence = "%02x".format(value)
}
