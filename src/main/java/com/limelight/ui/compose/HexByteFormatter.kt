package com.limelight.ui.compose

/** Formats a byte as two lowercase hex digits. */
internal object HexByteFormatter : (Byte) -> CharSequence {
    /**
     * Always two digits, and negative bytes print unsigned: 10 gives "0a", -1 gives "ff".
     */
    override fun invoke(value: Byte): CharSequence = "%02x".format(value)
}
