/*
 * Turns billing results for a top-up purchase into updates of Compose state shared with the
 * caller. Success, and an already-owned result that carries a purchase, go to verifyTopUpPurchase.
 * Cancellation, failure and pending each log an analytics event, clear isPurchasing and the
 * pending product id, and set a dialog. When an already-owned result comes without a purchase, the
 * code queries pending in-app purchases and verifies any it finds. If none are found, it shows an
 * already-owned message instead.
 */
package com.limelight.ui.pay

import android.content.Context

import androidx.compose.runtime.MutableState

import com.android.billingclient.api.Purchase
import com.android.xcompute.synos.core.billing.BillingAttemptStore
import com.android.xcompute.synos.core.billing.BillingManager
import com.android.xcompute.synos.core.billing.BillingProductType
import com.android.xcompute.synos.core.designsystem.components.dialog.CommonDialogContract
import com.limelight.R
import com.limelight.analytics.SynosAnalytics
import com.limelight.backend.CloudGameV1Client

import kotlinx.coroutines.CoroutineScope

/**
 * Keeps no state of its own. Every MutableState is shared with the caller, so a write here changes
 * what the composing UI shows.
 */
internal class TopUpPurchaseCallback(
    private val coroutineScope: CoroutineScope,
    private val attemptStore: BillingAttemptStore,
    private val purchaseFailedTitle: String,
    private val purchaseFailedMessage: String,
    private val onPurchaseFinished: (String) -> Unit,
    private val purchaseSuccessTitle: String,
    private val context: Context,
    private val onPurchaseFlowSettled: (success: Boolean) -> Unit,
    private val checkoutTitle: String,
    private val newUserGiftClaimedMessage: String,
    private val state: MutableState<TopUpState>,
    private val dialog: MutableState<TopUpDialog?>,
    private val client: CloudGameV1Client,
    private val canSkipGooglePayments: MutableState<Boolean>,
    private val pendingPurchaseProductUuid: MutableState<String?>,
    private val purchaseCancelledTitle: String,
    private val purchaseCancelledMessage: String,
    private val purchasePendingTitle: String,
    private val billingManager: BillingManager,
) : BillingManager.PurchaseCallback {
    /**
     * Makes no state change here. Handling after the purchase is left to verifyTopUpPurchase. It
     * gets every constructor value except the cancel texts, the pending title and billingManager.
     */
    override fun onPurchaseSuccess(purchase: Purchase) {
        verifyTopUpPurchase(
            coroutineScope = coroutineScope,
            attemptStore = attemptStore,
            purchaseFailedTitle = purchaseFailedTitle,
            purchaseFailedMessage = purchaseFailedMessage,
            onPurchaseFinished = onPurchaseFinished,
            purchaseSuccessTitle = purchaseSuccessTitle,
            context = context,
            onPurchaseFlowSettled = onPurchaseFlowSettled,
            checkoutTitle = checkoutTitle,
            newUserGiftClaimedMessage = newUserGiftClaimedMessage,
            state = state,
            dialog = dialog,
            client = client,
            canSkipGooglePayments = canSkipGooglePayments,
            pendingPurchaseProductUuid = pendingPurchaseProductUuid,
            purchase = purchase,
        )
    }

    override fun onPurchaseCancelled() {
        // The product id is read before it is cleared below. In the reverse order the event would
        // always log "" as product_id, because a null value becomes "" through orEmpty.
        SynosAnalytics.log(
            "purchase_cancelled",
            mapOf(
                "purchase_type" to "top_up",
                "provider" to "google_play",
                "product_id" to pendingPurchaseProductUuid.value.orEmpty(),
            ),
        )
        // copy changes only isPurchasing and keeps every other field of TopUpState.
        state.value = state.value.copy(isPurchasing = false)
        pendingPurchaseProductUuid.value = null
        dialog.value = TopUpDialog(
            purchaseCancelledTitle,
            purchaseCancelledMessage,
            CommonDialogContract.IconType.Info,
        )
        // Reports the flow as settled without success. The failure and pending handlers below do
        // not make this call.
        onPurchaseFlowSettled(false)
    }

    override fun onPurchaseFailed(errorCode: Int, message: String) {
        // Logs error_code in place of product_id. The map mixes an Int value with String values.
        SynosAnalytics.log(
            "purchase_failed",
            mapOf(
                "purchase_type" to "top_up",
                "provider" to "google_play",
                "error_code" to errorCode,
            ),
        )
        state.value = state.value.copy(isPurchasing = false)
        pendingPurchaseProductUuid.value = null
        // A blank or empty billing message falls back to purchaseFailedMessage. For example, "  "
        // shows purchaseFailedMessage, while "Item unavailable" is shown as it is.
        dialog.value = TopUpDialog(
            purchaseFailedTitle,
            message.takeIf { it.isNotBlank() } ?: purchaseFailedMessage,
            CommonDialogContract.IconType.Error,
        )
    }

    /**
     * Only informs the user. The purchase is not verified here, yet the purchasing flag and the
     * product id are still reset.
     */
    override fun onPurchasePending(purchase: Purchase) {
        SynosAnalytics.log(
            "purchase_pending",
            mapOf(
                "purchase_type" to "top_up",
                "provider" to "google_play",
                "product_id" to pendingPurchaseProductUuid.value.orEmpty(),
            ),
        )
        state.value = state.value.copy(isPurchasing = false)
        pendingPurchaseProductUuid.value = null
        // The body text comes from a string resource through context, while the title comes from
        // the constructor.
        dialog.value = TopUpDialog(
            purchasePendingTitle,
            context.getString(R.string.payment_pending_message),
            CommonDialogContract.IconType.Info,
        )
    }

    override fun onItemAlreadyOwned(purchase: Purchase?) {
        // When a purchase is given, it is verified exactly as in onPurchaseSuccess.
        purchase?.let {
            verifyTopUpPurchase(
                coroutineScope = coroutineScope,
                attemptStore = attemptStore,
                purchaseFailedTitle = purchaseFailedTitle,
                purchaseFailedMessage = purchaseFailedMessage,
                onPurchaseFinished = onPurchaseFinished,
                purchaseSuccessTitle = purchaseSuccessTitle,
                context = context,
                onPurchaseFlowSettled = onPurchaseFlowSettled,
                checkoutTitle = checkoutTitle,
                newUserGiftClaimedMessage = newUserGiftClaimedMessage,
                state = state,
                dialog = dialog,
                client = client,
                canSkipGooglePayments = canSkipGooglePayments,
                pendingPurchaseProductUuid = pendingPurchaseProductUuid,
                purchase = it,
            )
            // Returning here stops the pending-purchase query below from also running.
            return
        }
        // No purchase was handed over: look for a pending one to verify instead.
        var recovered = false
        // Searches INAPP purchases only. Each purchase reported here starts its own
        // verifyTopUpPurchase call, so two found purchases mean two verifications.
        billingManager.queryPendingPurchasesWithCallback(
            productType = BillingProductType.INAPP,
            onPurchaseFound = { pendingPurchase ->
                recovered = true
                verifyTopUpPurchase(
                    coroutineScope = coroutineScope,
                    attemptStore = attemptStore,
                    purchaseFailedTitle = purchaseFailedTitle,
                    purchaseFailedMessage = purchaseFailedMessage,
                    onPurchaseFinished = onPurchaseFinished,
                    purchaseSuccessTitle = purchaseSuccessTitle,
                    context = context,
                    onPurchaseFlowSettled = onPurchaseFlowSettled,
                    checkoutTitle = checkoutTitle,
                    newUserGiftClaimedMessage = newUserGiftClaimedMessage,
                    state = state,
                    dialog = dialog,
                    client = client,
                    canSkipGooglePayments = canSkipGooglePayments,
                    pendingPurchaseProductUuid = pendingPurchaseProductUuid,
                    purchase = pendingPurchase,
                )
            },
            onQueryFinished = {
                if (!recovered) {
                    // This fallback clears isPurchasing and shows the already-owned resource under
                    // the pending title. Unlike the cancel path, it leaves
                    // pendingPurchaseProductUuid set and does not call onPurchaseFlowSettled.
                    state.value = state.value.copy(isPurchasing = false)
                    dialog.value = TopUpDialog(
                        purchasePendingTitle,
                        context.getString(R.string.billing_error_item_already_owned),
                        CommonDialogContract.IconType.Info,
                    )
                }
            },
        )
    }
}
