/*
 * No-argument callback that sends the Retry intent to onIntent each time it is invoked.
 */
package com.android.xcompute.synos.feature.subscription.membercenter

internal class RetryFallbackHandler(
    private val onIntent: (MemberCenterContract.Intent) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onIntent(MemberCenterContract.Intent.Retry)
    }
}
