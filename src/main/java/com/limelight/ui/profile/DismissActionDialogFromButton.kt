package com.limelight.ui.profile

import androidx.compose.runtime.MutableState

/** Dismisses the Synos profile action confirmation dialog. */
internal class DismissActionDialogFromButton(
    private val actionDialog: MutableState<ProfileActionDialog?>,
) : () -> Unit {
    override fun invoke() {
        // Clearing the state to null hides whichever dialog was shown.
        actionDialog.value = null
    }
}
