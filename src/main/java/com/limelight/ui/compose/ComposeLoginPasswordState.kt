/*
 * Each call to invoke creates its own Compose string state, initialised to empty.
 */
package com.limelight.ui.compose

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ComposeLoginPasswordState : () -> MutableState<String> {
    override fun invoke() = mutableStateOf("")
}
