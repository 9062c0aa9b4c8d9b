package com.android.xcompute.synos.core.platform.util

import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.abs

/**
 * Convert numbers to compact format like 1.2K, 5.3M, etc.
 *
 * Examples:
 * - 999 -> "999"
 * - 1200 -> "1.2K"
 * - 5300000 -> "5.3M"
 * - 2100000000 -> "2.1B"
 *
 * @param locale Locale for number formatting
 * @return Compact formatted string
 */
fun Number.toCompactString(locale: Locale): String {
    val num = this.toDouble()

    // Determine suffix and divisor
    val (value, suffix) = when {
        // Checked from largest down so each value takes the biggest suffix, e.g. 5300000 becomes
        // 5.3 with "M".
        abs(num) >= 1_000_000_000 -> num / 1_000_000_000 to "B"
        abs(num) >= 1_000_000 -> num / 1_000_000 to "M"
        abs(num) >= 1_000 -> num / 1_000 to "K"
        else -> return NumberFormat.getNumberInstance(locale).format(this)
    }

    // Format with one decimal place, then remove trailing .0
    val formatted = String.format(locale, "%.1f%s", value, suffix)
    // Drops a zero decimal, e.g. 5000 formats as "5.0K" and becomes "5K".
    val separator = DecimalFormatSymbols.getInstance(locale).decimalSeparator
    return formatted.replace("${separator}0", "")
}


/**
 * Helper function for Int compact formatting with default locale
 */
fun Int.toCompactString(locale: Locale = Locale.getDefault()): String {
    return (this as Number).toCompactString(locale)
}

/**
 * Format a number using the given locale
 *
 * @param locale Locale for number formatting (default: system default)
 * @return Formatted number string
 */
fun Number.toNumberString(locale: Locale = Locale.getDefault()): String {
    return NumberFormat.getNumberInstance(locale).format(this)
}
