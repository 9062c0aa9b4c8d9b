/*
 * No-argument callback that forwards a SubscribeNow intent to onIntent on each invocation.
 */
package com.android.xcompute.synos.feature.subscription.membercenter

internal class SubscribeNowHandler(
    private val onIntent: (MemberCenterContract.Intent) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onIntent(MemberCenterContract.Intent.SubscribeNow)
    }
}
