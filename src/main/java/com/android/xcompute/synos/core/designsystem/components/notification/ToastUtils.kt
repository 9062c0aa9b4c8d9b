package com.android.xcompute.synos.core.designsystem.components.notification

import android.content.Context
import android.widget.Toast

object ToastUtils {
    // Callers run in composition effects, which are on the main thread, as Toast needs.
    fun showToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
