package com.limelight.ui.compose

import android.content.Context

import androidx.compose.runtime.MutableState

import com.limelight.compliance.CompliancePreferences

internal class YouthModeNoticeAcknowledgeAction(
    private val context: Context,
    private val authenticatedUserId: MutableState<Long>,
    private val showYouthModeNotice: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Records the acknowledgement for the current user id (0 when unknown), before hiding
        // the notice.
        CompliancePreferences.acknowledgeYouthNotice(context, authenticatedUserId.value)
        showYouthModeNotice.value = false
    }
}
