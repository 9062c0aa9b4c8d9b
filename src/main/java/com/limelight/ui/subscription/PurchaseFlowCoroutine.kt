/*
 * Runs as a suspend call that first marks the purchase as in progress, then creates a payment
 * attempt on the IO dispatcher, then launches WeChat Pay with that attempt's parameters. The
 * isPurchasing and dialog Compose states are shared with the result handler: this code writes them
 * only on the two failure paths before payment begins, and after a successful launch the handler
 * settles them. It must be invoked from a coroutine, and onPurchaseFlowSettled is never called
 * directly here.
 */
package com.limelight.ui.subscription

import com.android.xcompute.synos.core.model.payment.ActiveSubscriptionSnapshot
import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.android.xcompute.synos.core.designsystem.components.dialog.CommonDialogContract
import com.android.xcompute.synos.feature.subscription.membercenter.MemberPlanUiModel
import com.limelight.LimeLog
import com.limelight.analytics.SynosAnalytics
import com.limelight.auth.WeChatPayBridge
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs one membership purchase: create a payment attempt, then start WeChat Pay. The outcome
 * arrives later through createWeChatPurchaseResultHandler, which gets the same state holders and
 * strings.
 */
internal class PurchaseFlowCoroutine(
    private val plan: MemberPlanUiModel,
    private val purchaseFailedTitle: String,
    private val purchaseFailedMessage: String,
    private val context: Context,
    private val isPurchasing: MutableState<Boolean>,
    private val dialog: MutableState<MemberCenterDialog?>,
    private val coroutineScope: CoroutineScope,
    private val purchaseCancelledTitle: String,
    private val purchaseCancelledMessage: String,
    private val onPurchaseFlowSettled: (Boolean) -> Unit,
    private val purchaseSuccessTitle: String,
    private val purchaseSuccessMessage: String,
    private val vipProTrialPurchased: MutableState<Boolean>,
    private val activeSubscription: MutableState<ActiveSubscriptionSnapshot?>,
    private val serverPlans: MutableState<List<MemberPlanUiModel>?>,
    private val playtimePriceCentsPerMinute: MutableIntState,
) {
    /**
     * Operator invoke lets callers run the flow as instance(). It returns nothing, so the outcome
     * is visible only through the state holders.
     */
    suspend operator fun invoke() {
        // Set before the first suspension. Each early exit below resets it; once payment starts it
        // stays true and createWeChatPurchaseResultHandler receives isPurchasing.
        isPurchasing.value = true

        // Order creation runs on IO; a network failure ends the flow with an error dialog.
        val paymentAttempt =
            try {
                // withContext moves startPaymentAttempt off the caller's dispatcher and resumes on
                // the original one, so the state writes below happen back on the caller's context.
                // Only IOException is caught here, and any other exception propagates out of
                // invoke.
                withContext(Dispatchers.IO) {
                    startPaymentAttempt(plan)
                }
            } catch (e: IOException) {
                // The reason is the exception's simple class name, so a SocketTimeoutException is
                // logged as "SocketTimeoutException".
                SynosAnalytics.log(
                    "purchase_failed",
                    mapOf(
                        "purchase_type" to "membership",
                        "provider" to "order_api",
                        "reason" to e.javaClass.simpleName,
                    ),
                )
                // orEmpty makes a null exception message log as empty text instead of the word
                // null.
                LimeLog.warning(
                    "PAYMENT_FLOW create_order_attempt_failed product_uuid=${plan.productUuid} error=${e.message.orEmpty()}",
                )
                isPurchasing.value = false
                // A non-blank server or network message is shown as is, while a null or blank one,
                // such as "  ", falls back to purchaseFailedMessage.
                dialog.value =
                    MemberCenterDialog(
                        title = purchaseFailedTitle,
                        message = e.message?.takeIf { it.isNotBlank() } ?: purchaseFailedMessage,
                        iconType = CommonDialogContract.IconType.Error,
                    )
                // Returning here skips the WeChat launch, so no result handler is created for this
                // attempt.
                return
            }

        // The result handler is built before the launch and captures the same attempt, state
        // holders and strings. Whatever WeChat reports later is therefore handled against this
        // exact order.
        val paymentStarted =
            WeChatPayBridge.start(
                context = context,
                appId = "YOUR_WECHAT_APP_ID",
                params = paymentAttempt.wechatPayParams,
                callback =
                    createWeChatPurchaseResultHandler(
                        coroutineScope = coroutineScope,
                        plan = plan,
                        purchaseCancelledTitle = purchaseCancelledTitle,
                        purchaseCancelledMessage = purchaseCancelledMessage,
                        onPurchaseFlowSettled = onPurchaseFlowSettled,
                        isPurchasing = isPurchasing,
                        dialog = dialog,
                        attempt = paymentAttempt,
                        purchaseSuccessTitle = purchaseSuccessTitle,
                        purchaseSuccessMessage = purchaseSuccessMessage,
                        vipProTrialPurchased = vipProTrialPurchased,
                        activeSubscription = activeSubscription,
                        serverPlans = serverPlans,
                        playtimePriceCentsPerMinute = playtimePriceCentsPerMinute,
                        purchaseFailedTitle = purchaseFailedTitle,
                        purchaseFailedMessage = purchaseFailedMessage,
                    ),
            )
        // A false return means WeChat Pay could not be launched and no callback will arrive. This
        // path therefore clears isPurchasing itself, since otherwise the screen would stay in the
        // purchasing state, and it shows a fixed message with provider "wechat" in analytics.
        if (!paymentStarted) {
            SynosAnalytics.log(
                "purchase_failed",
                mapOf(
                    "purchase_type" to "membership",
                    "provider" to "wechat",
                    "reason" to "provider_unavailable",
                ),
            )
            isPurchasing.value = false
            dialog.value =
                MemberCenterDialog(
                    title = purchaseFailedTitle,
                    message = "微信支付不可用，请安装微信后重试。",
                    iconType = CommonDialogContract.IconType.Error,
                )
        }
    }
}
