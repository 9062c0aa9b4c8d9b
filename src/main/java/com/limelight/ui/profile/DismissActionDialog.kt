package com.limelight.ui.profile

import androidx.compose.runtime.MutableState

/**
 * Dismisses the profile action confirmation dialog.
 *
 * @param actionDialog backing state for which dialog is visible.
 */
internal class DismissActionDialog(
    private val actionDialog: MutableState<ProfileActionDialog?>,
) : () -> Unit {
    override fun invoke() {
        // A null value means no action dialog is shown.
        actionDialog.value = null
    }
}
