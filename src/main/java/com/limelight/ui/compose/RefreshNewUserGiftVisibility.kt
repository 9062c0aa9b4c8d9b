package com.limelight.ui.compose

import com.limelight.backend.CloudGameV1Client

// The gift is shown only while a new-user pack is offered and no successful order for it exists.
internal fun refreshNewUserGiftVisibility(queueClient: CloudGameV1Client): Boolean {
    // Any one of uuid, SKU or package type 2 marks the pack; if none matches, the gift stays
    // hidden.
    val newUserProduct = queueClient.getPaymentProducts(1)
        .firstOrNull { product ->
            product.productUuid == TOKEN_PACK_NEWUSER ||
                product.googleSku == TOKEN_PACK_NEWUSER ||
                product.packageType == TOKEN_PACKAGE_TYPE_NEWUSER
        } ?: return false
    // Orders match on uuid only; the status check ignores case, so other statuses keep the gift
    // visible.
    return queueClient.paymentOrders.none { order ->
        order.productUuid == TOKEN_PACK_NEWUSER &&
            order.status.lowercase() in setOf("paid", "completed", "success")
    }
}

private const val TOKEN_PACK_NEWUSER = "token_pack_newuser"

private const val TOKEN_PACKAGE_TYPE_NEWUSER = 2
