/*
 * Builds the callback that the WeChat payment flow calls with a success flag and a string, which
 * is ignored. Each call launches a coroutine on the given scope. A cancelled payment logs
 * analytics, shows an info dialog and reports false. Otherwise the attempt is verified on the IO
 * dispatcher. A verified purchase marks the trial if the plan is one, refreshes the subscription,
 * writes the states into MemberCenterMemoryCache, shows a success dialog and reports true. A
 * verification failure logs the exception class and shows an error dialog.
 */
package com.limelight.ui.subscription

import com.android.xcompute.synos.core.model.payment.ActiveSubscriptionSnapshot
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.android.xcompute.synos.core.designsystem.components.dialog.CommonDialogContract
import com.android.xcompute.synos.feature.subscription.membercenter.MemberPlanUiModel
import com.limelight.analytics.SynosAnalytics
import com.limelight.backend.CloudGameV1Client

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Handles the WeChat payment callback: verifies the purchase, refreshes the subscription and shows the outcome.
internal fun createWeChatPurchaseResultHandler(
    coroutineScope: CoroutineScope,
    plan: MemberPlanUiModel,
    isPurchasing: MutableState<Boolean>,
    dialog: MutableState<MemberCenterDialog?>,
    vipProTrialPurchased: MutableState<Boolean>,
    serverPlans: MutableState<List<MemberPlanUiModel>?>,
    activeSubscription: MutableState<ActiveSubscriptionSnapshot?>,
    playtimePriceCentsPerMinute: MutableIntState,
    purchaseCancelledTitle: String,
    purchaseCancelledMessage: String,
    purchaseSuccessTitle: String,
    purchaseSuccessMessage: String,
    purchaseFailedTitle: String,
    purchaseFailedMessage: String,
    onPurchaseFlowSettled: (Boolean) -> Unit,
    attempt: CloudGameV1Client.PaymentAttempt?,
): (Boolean, String) -> Unit =
    { success, _ ->
        coroutineScope.launch {
            // A cancellation returns early, so neither verification nor the subscription refresh
            // runs for it.
            if (!success) {
                SynosAnalytics.log(
                    "purchase_cancelled",
                    mapOf(
                        "purchase_type" to "membership",
                        "provider" to "wechat",
                        "product_id" to plan.productUuid
                    )
                )
                // The purchasing flag is cleared on each of the three paths: cancelled, verified
                // and failed.
                isPurchasing.value = false
                dialog.value = MemberCenterDialog(
                    purchaseCancelledTitle,
                    purchaseCancelledMessage,
                    CommonDialogContract.IconType.Info
                )
                onPurchaseFlowSettled(false)
                return@launch
            }
            // Any exception from verification is captured here and handled in onFailure, including
            // the one attempt!! throws when attempt is null.
            val result = runCatching {
                withContext(Dispatchers.IO) {
                    verifyWeChatPayment(attempt!!)
                }
            }
            result.onSuccess {
                SynosAnalytics.log(
                    "purchase_success",
                    mapOf(
                        "purchase_type" to "membership",
                        "provider" to "wechat",
                        "product_id" to plan.productUuid
                    )
                )
                if (plan.isVipProTrialPlan()) {
                    vipProTrialPurchased.value = true
                }
                // A failed refresh becomes null rather than a purchase failure, so
                // activeSubscription is set to null while the success dialog is still shown.
                val refreshedSubscription = runCatching {
                    withContext(Dispatchers.IO) {
                        refreshSubscriptionStatus()
                    }
                }.getOrNull()
                activeSubscription.value = refreshedSubscription?.toActiveSubscriptionSnapshot()
                // This runs after activeSubscription is assigned, so the cache holds the refreshed
                // snapshot alongside the current server plans, trial flag and per-minute price.
                MemberCenterMemoryCache.save(
                    serverPlans.value,
                    activeSubscription.value,
                    vipProTrialPurchased.value,
                    playtimePriceCentsPerMinute.intValue
                )
                isPurchasing.value = false
                dialog.value = MemberCenterDialog(
                    purchaseSuccessTitle,
                    purchaseSuccessMessage,
                    CommonDialogContract.IconType.Success
                )
                onPurchaseFlowSettled(true)
            }.onFailure { e ->
                SynosAnalytics.log(
                    "purchase_failed",
                    mapOf(
                        "purchase_type" to "membership",
                        "provider" to "wechat",
                        "reason" to e.javaClass.simpleName
                    )
                )
                isPurchasing.value = false
                // The exception's message, when it is non-null, replaces the generic failure text
                // in the dialog body.
                dialog.value = MemberCenterDialog(
                    purchaseFailedTitle,
                    e.message ?: purchaseFailedMessage,
                    CommonDialogContract.IconType.Error
                )
            }
        }
    }
