package com.limelight.ui.pay

import com.limelight.backend.CloudGameV1Client

// A failed request yields an empty list instead of an error.
internal fun CloudGameV1Client.paymentTransactionsOrEmpty(): List<CloudGameV1Client.PaymentTransaction> =
    runCatching { paymentTransactions }.getOrDefault(emptyList())
