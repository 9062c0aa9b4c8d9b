/*
 * Draws one product of a lazy grid as a TokenSkuCard and marks it selected when its UUID matches
 * the state's selected product id.
 */
package com.limelight.ui.pay

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

import com.android.xcompute.synos.core.model.payment.Product
import com.android.xcompute.synos.feature.pay.components.TokenSkuCard

internal class TopUpGridItem(
    private val items: List<Product>,
    private val state: TopUpState,
    private val onSelectSku: (Product) -> Unit,
) : @Composable ((LazyGridItemScope, Int) -> Unit) {
    @Composable
    override fun invoke(
        gridItemScope: LazyGridItemScope,
        index: Int,
    ) {
        // The index must be within items, or this throws.
        val sku = items[index]
        // Tapping the card only passes this product to onSelectSku, so the highlight changes only
        // when a new state arrives.
        val selected = state.selectedProductId == sku.productUuid
        TokenSkuCard(
            product = sku,
            isSelected = selected,
            onSelect = { onSelectSku(sku) },
        )
    }
}
