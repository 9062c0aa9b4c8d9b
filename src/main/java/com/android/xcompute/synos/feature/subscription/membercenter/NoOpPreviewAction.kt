/*
 * Shared no-argument callback that does nothing when invoked.
 */
package com.android.xcompute.synos.feature.subscription.membercenter

internal object NoOpPreviewAction : () -> Unit {
    override fun invoke() = Unit
}
