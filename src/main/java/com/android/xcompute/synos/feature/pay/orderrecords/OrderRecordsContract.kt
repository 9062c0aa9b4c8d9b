/*
 * Describes order records for display: each order item turns its raw creation time and transaction
 * id into display text, and each status carries a label resource and a theme color. The shared
 * formatter is built once and reused by every item.
 */
package com.android.xcompute.synos.feature.pay.orderrecords

import androidx.compose.ui.graphics.Color
import com.android.xcompute.synos.core.designsystem.themes.color7DD73D
import com.android.xcompute.synos.core.designsystem.themes.colorAAAAAA
import com.android.xcompute.synos.core.designsystem.themes.colorFFA012
import com.limelight.R
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

object OrderRecordsContract {
    /**
     * The locale is read once, when the object is first initialized, so a later change of the
     * default locale does not affect the format. The pattern gives day, short month name, year and
     * 12-hour time with an AM/PM marker.
     */
    private val orderDateFormatter =
        DateTimeFormatter.ofPattern("dd MMM yyyy hh:mm a", Locale.getDefault())

    data class OrderItem(
        val orderUuid: String,
        private val transactionId: String,
        val productName: String,
        val totalTokens: Int,
        val subscriptionTierCode: String?,
        private val billingPeriodUnit: String?,
        val price: String,
        val status: OrderStatus,
        private val createdAt: Long?
    ) {
        // createdAt is in epoch seconds; missing or non-positive values give an empty string
        val formattedCreatedAt: String
            get() = createdAt
                ?.takeIf { it > 0 }
                ?.let { Instant.ofEpochSecond(it).atZone(ZoneId.systemDefault()).format(orderDateFormatter) }
                .orEmpty()

        // Blank parts are dropped before joining, so an item without a valid time shows only its
        // transaction id, with no trailing separator. If both parts are blank, the result is an
        // empty string.
        val orderInfo: String
            get() = listOf(transactionId, formattedCreatedAt)
                .filter { it.isNotBlank() }
                .joinToString(" | ")
    }

    /**
     * Each status pairs a string resource id for its label with the color used to draw it.
     */
    enum class OrderStatus(
        val displayTextResId: Int,
        val color: Color
    ) {
        PROCESSING(R.string.order_status_processing, colorFFA012),
        COMPLETED(R.string.order_status_completed, color7DD73D),
        REFUNDED(R.string.order_status_refunded, colorAAAAAA)
    }
}
