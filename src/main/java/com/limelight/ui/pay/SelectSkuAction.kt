/*
 * Binds one product to a selection callback; invoking it passes that product's uuid to the
 * callback.
 */
package com.limelight.ui.pay

import com.android.xcompute.synos.core.model.payment.Product

internal class SelectSkuAction(
    private val onSelectSku: (String) -> Unit,
    private val product: Product
) : () -> Unit {
    override fun invoke() = onSelectSku(product.productUuid)
}
