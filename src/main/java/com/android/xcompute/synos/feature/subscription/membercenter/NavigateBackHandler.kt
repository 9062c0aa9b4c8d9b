/*
 * Adapts a no-argument callback into sending the NavigateBack intent to the supplied onIntent.
 */
package com.android.xcompute.synos.feature.subscription.membercenter

internal class NavigateBackHandler(
    private val onIntent: (MemberCenterContract.Intent) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onIntent(MemberCenterContract.Intent.NavigateBack)
    }
}
