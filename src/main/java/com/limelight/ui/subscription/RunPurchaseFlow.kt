package com.limelight.ui.subscription

import android.content.Context
import com.android.xcompute.synos.core.designsystem.components.dialog.CommonDialogContract
import com.android.xcompute.synos.core.model.payment.ActiveSubscriptionSnapshot
import com.android.xcompute.synos.feature.subscription.membercenter.MemberPlanUiModel
import com.limelight.LimeLog
import com.limelight.analytics.SynosAnalytics
import com.limelight.auth.WeChatPayBridge
import com.limelight.backend.CloudGameV1Client
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The route's membership purchase: order and attempt, WeChat Pay, then the backend's verification
 * of the attempt. Only a verified attempt counts as bought; the subscription, products and pricing
 * are then reloaded so the page shows what the server granted.
 */
internal suspend fun runPurchaseFlow(
    selectedPlan: MemberPlanUiModel,
    context: Context,
    isPurchasing: (Boolean) -> Unit,
    setDialog: (MemberCenterDialog?) -> Unit,
    launchPurchaseUi: (suspend () -> Unit) -> Unit,
    purchaseCancelledTitle: String,
    purchaseCancelledMessage: String,
    onPurchaseFlowSettled: (Boolean) -> Unit,
    purchaseSuccessTitle: String,
    purchaseSuccessMessage: String,
    purchaseFailedTitle: String,
    purchaseFailedMessage: String,
    onVipProTrialPurchased: () -> Unit,
    onActiveSubscriptionUpdated: (ActiveSubscriptionSnapshot?) -> Unit,
    onProductsRefresh: (List<CloudGameV1Client.PaymentProduct>) -> Unit,
    onPlaytimePriceRefresh: (CloudGameV1Client.PaymentPricing) -> Unit,
) {
    isPurchasing(true)
    val attempt = try {
        withContext(Dispatchers.IO) { startPaymentAttempt(selectedPlan) }
    } catch (e: Exception) {
        SynosAnalytics.log(
            "purchase_failed",
            mapOf("purchase_type" to "membership", "provider" to "order_api", "reason" to e.javaClass.simpleName),
        )
        LimeLog.warning("PAYMENT_FLOW create_order_attempt_failed product_uuid=${selectedPlan.productUuid} error=${e.message.orEmpty()}")
        isPurchasing(false)
        setDialog(
            MemberCenterDialog(
                title = purchaseFailedTitle,
                message = e.message?.takeIf { it.isNotBlank() } ?: purchaseFailedMessage,
                iconType = CommonDialogContract.IconType.Error,
            ),
        )
        return
    }
    val started = WeChatPayBridge.start(context, "YOUR_WECHAT_APP_ID", attempt.wechatPayParams) { success, _ ->
        launchPurchaseUi {
            if (!success) {
                SynosAnalytics.log(
                    "purchase_cancelled",
                    mapOf("purchase_type" to "membership", "provider" to "wechat", "product_id" to selectedPlan.productUuid),
                )
                isPurchasing(false)
                setDialog(MemberCenterDialog(purchaseCancelledTitle, purchaseCancelledMessage, CommonDialogContract.IconType.Info))
                onPurchaseFlowSettled(false)
                return@launchPurchaseUi
            }
            runCatching { withContext(Dispatchers.IO) { verifyWeChatPayment(attempt) } }
                .onSuccess {
                    SynosAnalytics.log(
                        "purchase_success",
                        mapOf("purchase_type" to "membership", "provider" to "wechat", "product_id" to selectedPlan.productUuid),
                    )
                    if (selectedPlan.isVipProTrialPlan()) onVipProTrialPurchased()
                    val refreshed = runCatching { withContext(Dispatchers.IO) { refreshSubscriptionStatus() } }.getOrNull()
                    onActiveSubscriptionUpdated(refreshed?.toActiveSubscriptionSnapshot())
                    withContext(Dispatchers.IO) { loadPaymentProducts() }.onSuccess(onProductsRefresh)
                    withContext(Dispatchers.IO) { loadPaymentPricing() }.onSuccess(onPlaytimePriceRefresh)
                    isPurchasing(false)
                    setDialog(MemberCenterDialog(purchaseSuccessTitle, purchaseSuccessMessage, CommonDialogContract.IconType.Success))
                    onPurchaseFlowSettled(true)
                }
                .onFailure { e ->
                    SynosAnalytics.log(
                        "purchase_failed",
                        mapOf("purchase_type" to "membership", "provider" to "wechat", "reason" to e.javaClass.simpleName),
                    )
                    isPurchasing(false)
                    setDialog(MemberCenterDialog(purchaseFailedTitle, e.message ?: purchaseFailedMessage, CommonDialogContract.IconType.Error))
                }
        }
    }
    if (!started) {
        SynosAnalytics.log(
            "purchase_failed",
            mapOf("purchase_type" to "membership", "provider" to "wechat", "reason" to "provider_unavailable"),
        )
        isPurchasing(false)
        setDialog(
            MemberCenterDialog(
                title = purchaseFailedTitle,
                message = "微信支付不可用，请安装微信后重试。",
                iconType = CommonDialogContract.IconType.Error,
            ),
        )
    }
}
