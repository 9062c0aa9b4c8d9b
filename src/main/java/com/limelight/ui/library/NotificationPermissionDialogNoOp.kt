package com.limelight.ui.library

// Default no-op callback for the notification permission dialog.
internal object NotificationPermissionDialogNoOp : () -> Unit {
    /**
     * Does nothing, for callers that need a callback but want no action.
     */
    override fun invoke() = Unit
}
