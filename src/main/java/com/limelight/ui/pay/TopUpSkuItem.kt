package com.limelight.ui.pay

import androidx.compose.runtime.Composable
import com.android.xcompute.synos.core.model.payment.Product
import com.android.xcompute.synos.feature.pay.components.TokenSkuCard

/**
 * One card of the top-up grid; it is selected when its uuid is the state's selected product.
 */
@Composable
internal fun TopUpSkuItem(
    product: Product,
    state: TopUpState,
    onSelectSku: (String) -> Unit,
) {
    TokenSkuCard(
        product = product,
        isSelected = state.selectedProductId == product.productUuid,
        onSelect = SelectSkuAction(onSelectSku, product),
    )
}
