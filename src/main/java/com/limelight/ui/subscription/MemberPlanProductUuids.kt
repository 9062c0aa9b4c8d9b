/*
 * Maps a member plan to its product UUID, usable as a function value.
 */
package com.limelight.ui.subscription

import com.android.xcompute.synos.feature.subscription.membercenter.MemberPlanUiModel

private object MemberPlanProductUuids : (MemberPlanUiModel) -> CharSequence {
    override fun invoke(plan: MemberPlanUiModel): CharSequence =
        plan.productUuid
}
