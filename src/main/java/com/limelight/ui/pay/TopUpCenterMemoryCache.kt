package com.limelight.ui.pay

internal object TopUpCenterMemoryCache {
    // en : Short-lived in-memory cache to reopen the page instantly.
    // fr : Cache memoire court-vivant pour reafficher instantanement la page.
    data class Snapshot(
        val state: TopUpState,
        val canSkipGooglePayments: Boolean,
        val loadedAtMs: Long,
    )

    private const val maxAgeMs = 2 * 60 * 1000L
    private var snapshot: Snapshot? = null

    fun get(selectedProductId: String?, isAgreementChecked: Boolean): Snapshot? {
        val cached = snapshot ?: return null
        // Entries older than 120000 ms (2 minutes) read as a miss but stay stored until the next
        // save.
        if (System.currentTimeMillis() - cached.loadedAtMs > maxAgeMs) return null
        // Transient loading and purchase flags are cleared so a reopened page never shows a stale
        // spinner or result; the agreement is the one the footer last stored.
        val cachedState = cached.state.copy(
            isLoading = false,
            isAgreementChecked = isAgreementChecked,
            isPurchasing = false,
        )
        return cached.copy(
            state = cachedState.withSelectedProduct(selectedProductId),
        )
    }

    fun save(state: TopUpState, canSkipGooglePayments: Boolean) {
        // Each save replaces the previous snapshot and restarts its age.
        snapshot = Snapshot(
            state = state.copy(isLoading = false, isPurchasing = false),
            canSkipGooglePayments = canSkipGooglePayments,
            loadedAtMs = System.currentTimeMillis(),
        )
    }
}
