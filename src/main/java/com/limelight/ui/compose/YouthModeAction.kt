/*
 * Turns youth mode on when called: it saves the enabled flag, records the notice as acknowledged
 * for the current user id, and then hides the notice.
 */
package com.limelight.ui.compose

import android.content.Context
import androidx.compose.runtime.MutableState
import com.limelight.compliance.CompliancePreferences

internal class YouthModeAction(
    private val context: Context,
    private val authenticatedUserIdDelegate: MutableState<Long>,
    private val showYouthModeNoticeDelegate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        CompliancePreferences.setYouthModeEnabled(context, true)
        // The user id is read when the action runs, not when it is constructed.
        CompliancePreferences.acknowledgeYouthNotice(context, authenticatedUserIdDelegate.value)
        showYouthModeNoticeDelegate.value = false
    }
}
