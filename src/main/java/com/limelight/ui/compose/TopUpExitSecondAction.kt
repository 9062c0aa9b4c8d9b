/*
 * Does nothing unless finishOnTopUpExit is set. When it is set, a true argument first stamps the
 * current time into the private top-up preferences, and then the hosting activity, if one is
 * found, finishes.
 */
package com.limelight.ui.compose

import android.content.Context

internal class TopUpExitSecondAction(
    private val finishOnTopUpExit: Boolean,
    private val context: Context,
) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        if (finishOnTopUpExit) {
            if (p1) {
                val prefs = context.getSharedPreferences("synos_game_top_up", Context.MODE_PRIVATE)
                prefs.edit().putLong("top_up_completed_at", System.currentTimeMillis()).apply()
            }
            findActivity(context)?.finish()
        }
    }
}
