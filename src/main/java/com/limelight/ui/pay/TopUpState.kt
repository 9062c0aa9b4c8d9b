/*
 * Holds the top-up screen state: loading and purchase flags, balance, playtime, products,
 * selection, agreement and error.
 */
package com.limelight.ui.pay

import com.android.xcompute.synos.core.model.payment.Product

internal data class TopUpState(
    val isLoading: Boolean = true,
    val currentBalance: Int = 0,
    val playtimeHours: Double = 0.0,
    val playtimePriceCentsPerMinute: Int = 50,
    val products: List<Product> = emptyList(),
    val selectedProductId: String? = null,
    val isAgreementChecked: Boolean = false,
    val isPurchasing: Boolean = false,
    val error: String? = null
)
