/*
 * Defines two notification variants: a plain info message, and one carrying an icon resource,
 * button label and click callback.
 */
package com.android.xcompute.synos.core.designsystem.components.notification

interface TopNotificationContract {
    sealed interface NotificationType {
        data object Info : NotificationType
        data class WithButton(
            val icon: Int,
            val buttonText: String,
            val onButtonClick: () -> Unit
        ) : NotificationType
    }
}
