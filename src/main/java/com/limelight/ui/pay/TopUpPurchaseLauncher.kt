/*
 * Adapts a payment result callback that takes a success flag and a transaction id into coroutine
 * work. Each call launches a new job on the given scope, builds a fresh TopUpPurchaseSettlement
 * from the held fields plus that call's arguments, and runs its settle method. The three
 * MutableState holders are passed on as the same objects, so the settlement's writes reach
 * whatever Compose code reads them. invoke returns at once, before any verification or state
 * change has happened.
 */
package com.limelight.ui.pay

import android.content.Context

import androidx.compose.runtime.MutableState

import com.android.xcompute.synos.core.model.payment.Product
import com.limelight.backend.CloudGameV1Client

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class TopUpPurchaseLauncher(
    private val coroutineScope: CoroutineScope,
    private val product: Product,
    private val purchaseCancelledTitle: String,
    private val purchaseCancelledMessage: String,
    private val onPurchaseFlowSettled: (Boolean) -> Unit,
    private val onPurchaseFinished: (String) -> Unit,
    private val purchaseSuccessTitle: String,
    private val context: Context,
    private val purchaseFailedTitle: String,
    private val purchaseFailedMessage: String,
    private val stateDelegate: MutableState<TopUpState>,
    private val pendingPurchaseProductUuidDelegate: MutableState<String?>,
    private val dialogDelegate: MutableState<TopUpDialog?>,
    private val client: CloudGameV1Client,
    private val attempt: CloudGameV1Client.PaymentAttempt
) : (Boolean, String) -> Unit {
    /**
     * Returns without waiting; two calls in a row start two independent settlements that write to
     * the same state holders.
     */
    override fun invoke(success: Boolean, transactionId: String) {
        coroutineScope.launch {
            // A new settlement is built per result because success and transactionId change each
            // call, while every other argument is fixed for this launcher.
            TopUpPurchaseSettlement(
                success = success,
                product = product,
                purchaseCancelledTitle = purchaseCancelledTitle,
                purchaseCancelledMessage = purchaseCancelledMessage,
                onPurchaseFlowSettled = onPurchaseFlowSettled,
                onPurchaseFinished = onPurchaseFinished,
                purchaseSuccessTitle = purchaseSuccessTitle,
                context = context,
                purchaseFailedTitle = purchaseFailedTitle,
                purchaseFailedMessage = purchaseFailedMessage,
                stateDelegate = stateDelegate,
                pendingPurchaseProductUuidDelegate = pendingPurchaseProductUuidDelegate,
                dialogDelegate = dialogDelegate,
                client = client,
                attempt = attempt,
                transactionId = transactionId
            ).settle()
        }
    }
}
