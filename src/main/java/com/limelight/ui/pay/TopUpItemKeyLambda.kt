/*
 * Maps a grid index to the key computed for the product at that index.
 */
package com.limelight.ui.pay

import com.android.xcompute.synos.core.model.payment.Product

internal class TopUpItemKeyLambda(private val key: (Product) -> String, private val items: List<Product>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
