/*
 * Sends SelectPlan for the productUuid that resolveDefaultPlanForTier yields for a tier and the
 * held groups; if no plan or id results, no intent is sent.
 */
package com.android.xcompute.synos.feature.subscription.membercenter

internal class TierSelectionHandler(
    private val tierGroups: List<MemberTierGroup>,
    private val onIntent: (MemberCenterContract.Intent) -> Unit,
) : (MemberTier) -> Unit {
    override fun invoke(tier: MemberTier) {
        val productUuid = resolveDefaultPlanForTier(tier, tierGroups)?.productUuid
            ?: return
        onIntent(MemberCenterContract.Intent.SelectPlan(productUuid))
    }
}
