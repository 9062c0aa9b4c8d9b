/*
 * Maps a grid index to the content type of the product at that index.
 */
package com.limelight.ui.pay

import com.android.xcompute.synos.core.model.payment.Product

internal class TopUpItemContentTypeLambda(
    private val contentType: (Product) -> String,
    private val items: List<Product>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = contentType(items[index])
}
