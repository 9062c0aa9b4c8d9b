/*
 * Each call to invoke returns a separate Compose Boolean state that starts as false.
 */
package com.limelight.ui.compose

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ComposeLoginShowAccountLoginState : () -> MutableState<Boolean> {
    override fun invoke() = mutableStateOf(false)
}
