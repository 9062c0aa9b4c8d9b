/*
 * Defines the member center screen's contract: the intents it accepts and one immutable state
 * value that the screen renders. The state derives whether subscribing is allowed from its
 * selected plan, purchase mode and progress flags, so no separate flag has to be kept in step with
 * them.
 */
package com.android.xcompute.synos.feature.subscription.membercenter

import com.android.xcompute.synos.core.model.payment.ActiveSubscriptionSnapshot
import com.android.xcompute.synos.core.model.payment.PaymentAttempt
import com.android.xcompute.synos.core.model.payment.SubscriptionPurchaseMode

internal object MemberCenterContract {
    /**
     * Each user action or screen event is one case. Only SelectPlan carries data, the id of the
     * chosen plan; every other case is a singleton object.
     */
    sealed interface Intent {
        data class SelectPlan(val planId: String): Intent

        data object SubscribeNow: Intent

        data object Retry: Intent

        data object NavigateBack: Intent
        data object InitData: Intent
        data object DismissPurchaseResultDialog : Intent
        data object TellUsMore: Intent
    }

    sealed class PurchaseResultDialogState

    data class State(
        val isLoading: Boolean = false,
        val isPurchasing: Boolean = false,
        val productList: List<MemberPlanUiModel> = emptyList(),
        val selectedPlanId: String? = null,
        val selectedPlan: MemberPlanUiModel? = null,
        val benefitList: List<MemberBenefitUiModel> = emptyList(),
        val currentAttempt: PaymentAttempt? = null,
        val activeSubscription: ActiveSubscriptionSnapshot? = null,
        val purchaseMode: SubscriptionPurchaseMode? = null,
        val replacementMode: String? = null,
        val hasPatchedDisplayData: Boolean = false,
        val playtimePriceCentsPerMinute: Int = 50,
        val userInfo: String = "",
        val error: String? = null,
        val isFallbackData: Boolean = false,
        val purchaseResultDialog: PurchaseResultDialogState? = null,
    ) {
        /**
         * This is recomputed on every read, so it follows each copy() of the state. It is true
         * only when a plan is selected, nothing is loading or purchasing, and the data is not
         * fallback data. The purchase mode must also be none of Current, Downgrade or Unknown; a
         * null mode passes this check. For example, a selected plan whose mode is Downgrade keeps
         * the button disabled.
         */
        val isSubscribeEnabled: Boolean
            get() = selectedPlan != null &&
                purchaseMode != SubscriptionPurchaseMode.Current &&
                purchaseMode != SubscriptionPurchaseMode.Downgrade &&
                purchaseMode != SubscriptionPurchaseMode.Unknown &&
                !isLoading &&
                !isPurchasing &&
                !isFallbackData
    }
}
