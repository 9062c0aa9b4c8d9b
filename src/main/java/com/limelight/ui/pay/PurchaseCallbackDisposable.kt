/*
 * Compose effect cleanup that clears the billing manager's purchase callback when the effect is
 * disposed, so a stale callback is not left registered.
 */
package com.limelight.ui.pay

import androidx.compose.runtime.DisposableEffectResult

import com.android.xcompute.synos.core.billing.BillingManager

internal class PurchaseCallbackDisposable(
    private val billingManager: BillingManager,
) : DisposableEffectResult {
    override fun dispose() {
        billingManager.clearPurchaseCallback()
    }
}
