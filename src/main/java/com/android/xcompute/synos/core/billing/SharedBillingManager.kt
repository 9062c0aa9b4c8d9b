/*
 * Hands every caller the same lazily built BillingManager, using double-checked locking on a
 * volatile field.
 */
package com.android.xcompute.synos.core.billing

import android.content.Context

object SharedBillingManager {
    @Volatile
    private var instance: BillingManager? = null

    fun get(context: Context): BillingManager {
        return instance ?: synchronized(this) {
            // Only the application context is kept, not the caller's context.
            instance ?: BillingManager(context.applicationContext).also { instance = it }
        }
    }
}
