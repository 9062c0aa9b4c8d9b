/*
 * Function object that maps a product to its productUuid.
 */
package com.limelight.ui.pay

import com.android.xcompute.synos.core.model.payment.Product

internal data object ProductUuidSelector : (Product) -> String {
    override fun invoke(product: Product) = product.productUuid
}
