package com.android.xcompute.synos.core.designsystem.common

import android.content.Context

object TokenExpiryDismissHelper {
    fun dismiss(context: Context) {
        // No operation, prompt will never be dismissed
    }

    /**
     * Always false, matching dismiss storing nothing.
     */
    fun isDismissed(context: Context): Boolean {
        return false
    }
}
