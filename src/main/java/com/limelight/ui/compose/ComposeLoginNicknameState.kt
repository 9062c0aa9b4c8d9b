/*
 * Each call to invoke returns a separate Compose string state that starts empty.
 */
package com.limelight.ui.compose

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ComposeLoginNicknameState : () -> MutableState<String> {
    override fun invoke() = mutableStateOf("")
}
