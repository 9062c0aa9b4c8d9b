/*
 * Settles one top-up payment result into shared Compose state, analytics events and caller
 * callbacks. A false result is handled locally as a cancel. A true result verifies the attempt and
 * then reads the balance, both on the IO dispatcher. It then writes the new balance and estimated
 * playtime, reports the finished product and shows a success dialog. An IOException from either
 * network call is turned into an error dialog. Each outcome clears isPurchasing and the pending
 * product uuid before it returns.
 */
package com.limelight.ui.pay

import android.content.Context

import androidx.compose.runtime.MutableState

import com.android.xcompute.synos.core.designsystem.components.dialog.CommonDialogContract
import com.android.xcompute.synos.core.model.payment.Product
import com.limelight.R
import com.limelight.analytics.SynosAnalytics
import com.limelight.backend.CloudGameV1Client

import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Turns one payment result into UI state. Cancel and IO failure reset isPurchasing and the pending
 * product, and success sets isPurchasing false when the balance is applied.
 */
internal class TopUpPurchaseSettlement(
    private val success: Boolean,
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
    private val attempt: CloudGameV1Client.PaymentAttempt,
    private val transactionId: String
) {
    /**
     * Only the two network calls switch to Dispatchers.IO; withContext returns to the launching
     * scope's context, so state writes and callbacks run there.
     */
    suspend fun settle() {
        // A false result counts as a cancel, and no server call is made on this path.
        if (!success) {
            SynosAnalytics.log(
                eventName = "purchase_cancelled",
                params = mapOf(
                    "purchase_type" to "top_up",
                    "provider" to "wechat",
                    "product_id" to product.productUuid
                )
            )
            stateDelegate.value = stateDelegate.value.copy(isPurchasing = false)
            pendingPurchaseProductUuidDelegate.value = null
            dialogDelegate.value = TopUpDialog(
                title = purchaseCancelledTitle,
                message = purchaseCancelledMessage,
                iconType = CommonDialogContract.IconType.Info
            )
            // Called only after state and dialog are set, so the callback sees the reset state.
            onPurchaseFlowSettled(false)
            return
        }

        // Only IOException is caught. Any other exception leaves isPurchasing and the pending
        // product uuid as they were, and onPurchaseFlowSettled is not called.
        try {
            val verification = withContext(Dispatchers.IO) {
                // WeChat's extra data is no purchase token: the server asks WeChat about the
                // attempt itself.
                client.verifyWeChatPaymentOrder(attempt.attemptUuid)
            }
            // Fetched only after verification returns; if verification throws an IOException, the
            // balance is never requested.
            val balance = withContext(Dispatchers.IO) { client.getPaymentBalance() }
            // The price argument is read from the old state before the new copy is assigned.
            // Example: balanceCents 1200 becomes currentBalance 1200 and is passed with the stored
            // per-minute price to estimatePlayHours.
            stateDelegate.value = stateDelegate.value.copy(
                currentBalance = balance.balanceCents.toInt(),
                playtimeHours = estimatePlayHours(
                    balanceCents = balance.balanceCents.toInt(),
                    priceCentsPerMinute = stateDelegate.value.playtimePriceCentsPerMinute
                ),
                isPurchasing = false
            )
            // Example: a blank server value such as "" or "  " is replaced by the uuid of the
            // product the user picked.
            val finishedProductUuid = verification.productUuid.ifBlank { product.productUuid }
            SynosAnalytics.log(
                eventName = "purchase_success",
                params = mapOf(
                    "purchase_type" to "top_up",
                    "provider" to "wechat",
                    "product_id" to finishedProductUuid
                )
            )
            // Runs while the pending product uuid is still set; it is cleared on the next line.
            onPurchaseFinished(finishedProductUuid)
            pendingPurchaseProductUuidDelegate.value = null
            // The first format argument sums both grants, e.g. 100 instant plus 20 daily gives
            // 120. The second is balanceCents as returned, not the Int stored above.
            val successMessage = context.getString(
                R.string.payment_success_message_format,
                verification.instantGrantTokens + verification.dailyGrantTokens,
                balance.balanceCents
            )
            dialogDelegate.value = TopUpDialog(
                title = purchaseSuccessTitle,
                message = successMessage,
                iconType = CommonDialogContract.IconType.Success
            )
            onPurchaseFlowSettled(true)
        } catch (ioException: IOException) {
            // Records the exception's class name as the reason. Unlike the other two events, no
            // product id is sent.
            SynosAnalytics.log(
                eventName = "purchase_failed",
                params = mapOf(
                    "purchase_type" to "top_up",
                    "provider" to "wechat",
                    "reason" to ioException.javaClass.simpleName
                )
            )
            // Same reset as the cancel path, but with an error dialog and without an
            // onPurchaseFlowSettled call.
            stateDelegate.value = stateDelegate.value.copy(isPurchasing = false)
            pendingPurchaseProductUuidDelegate.value = null
            dialogDelegate.value = TopUpDialog(
                title = purchaseFailedTitle,
                message = userFacingPaymentMessage(
                    error = ioException,
                    fallback = purchaseFailedMessage
                ),
                iconType = CommonDialogContract.IconType.Error
            )
        }
    }
}
