package com.android.xcompute.synos.core.designsystem.common

import android.content.Context

object TokenExpiryDismissHelper {
    private const val PREFERENCES = "token_expiry_prompt"
    private const val KEY_DISMISSED = "dismissed"

    // Both callers hide the expiry bubble for good once the user closes it, so the flag is stored.
    fun dismiss(context: Context) {
        context.applicationContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(KEY_DISMISSED, true)
            .apply()
    }

    fun isDismissed(context: Context): Boolean {
        return context.applicationContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
            .getBoolean(KEY_DISMISSED, false)
    }
}
