/*
 * Keeps one process-wide snapshot of member center data in memory, stamped with the time it was
 * saved. The data covers the plans, the active subscription, the trial flag and the per-minute
 * playtime price. save replaces any earlier snapshot as a whole. get returns the snapshot only
 * while it is fresh; an expired snapshot stays stored, but get returns null for it.
 */
package com.limelight.ui.subscription

import com.android.xcompute.synos.core.model.payment.ActiveSubscriptionSnapshot
import com.android.xcompute.synos.feature.subscription.membercenter.MemberPlanUiModel

internal object MemberCenterMemoryCache {
    private var snapshot: Snapshot? = null

    // A cached snapshot is only served for two minutes after it was saved.
    fun get(): Snapshot? {
        val current = snapshot ?: return null
        // The age test is inclusive: a snapshot saved at 1,000 ms is still returned at 121,000 ms
        // but not at 121,001 ms.
        return if (System.currentTimeMillis() - current.loadedAtMs <= 120_000L) {
            current
        } else {
            null
        }
    }

    fun save(
        serverPlans: List<MemberPlanUiModel>?,
        activeSubscription: ActiveSubscriptionSnapshot?,
        vipProTrialPurchased: Boolean,
        playtimePriceCentsPerMinute: Int,
    ) {
        // loadedAtMs is taken here, so the two-minute window starts when save is called.
        snapshot = Snapshot(
            serverPlans = serverPlans,
            activeSubscription = activeSubscription,
            vipProTrialPurchased = vipProTrialPurchased,
            playtimePriceCentsPerMinute = playtimePriceCentsPerMinute,
            loadedAtMs = System.currentTimeMillis(),
        )
    }

    data class Snapshot(
        val serverPlans: List<MemberPlanUiModel>?,
        val activeSubscription: ActiveSubscriptionSnapshot?,
        val vipProTrialPurchased: Boolean,
        val playtimePriceCentsPerMinute: Int,
        val loadedAtMs: Long,
    )
}
