/*
 * Turns a chosen plan id string into a SelectPlan intent and passes it to onIntent.
 */
package com.android.xcompute.synos.feature.subscription.membercenter

internal class PlanSelectionHandler(
    private val onIntent: (MemberCenterContract.Intent) -> Unit,
) : (String) -> Unit {
    override fun invoke(planId: String) {
        onIntent(MemberCenterContract.Intent.SelectPlan(planId))
    }
}
