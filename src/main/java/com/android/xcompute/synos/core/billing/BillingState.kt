/*
 * Models the billing flow as a sealed set of states covering connection progress, purchase
 * outcomes, and failures that carry a code and message; Verifying and Pending keep the Purchase
 * they refer to.
 */
package com.android.xcompute.synos.core.billing

import com.android.billingclient.api.Purchase

/** 计费状态 */
sealed interface BillingState {
    data object Idle : BillingState
    data object Connecting : BillingState
    data object Connected : BillingState
    data object Cancelled : BillingState
    data object ItemAlreadyOwned : BillingState
    data class ConnectionFailed(val errorCode: Int, val message: String) : BillingState
    data class Verifying(val purchase: Purchase) : BillingState
    data class Pending(val purchase: Purchase) : BillingState
    data class Error(val errorCode: Int, val message: String) : BillingState
}
