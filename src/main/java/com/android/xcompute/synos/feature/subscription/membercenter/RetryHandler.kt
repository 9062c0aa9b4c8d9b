/*
 * Each invocation forwards a Retry intent to the supplied onIntent function.
 */
package com.android.xcompute.synos.feature.subscription.membercenter

internal class RetryHandler(
    private val onIntent: (MemberCenterContract.Intent) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onIntent(MemberCenterContract.Intent.Retry)
    }
}
