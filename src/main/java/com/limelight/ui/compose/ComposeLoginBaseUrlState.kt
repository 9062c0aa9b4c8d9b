/*
 * Each call to invoke builds a new Compose string state that starts with the base URL returned by
 * CentralControlClient.getBaseUrl() at that moment.
 */
package com.limelight.ui.compose

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import com.limelight.backend.CentralControlClient

internal object ComposeLoginBaseUrlState : () -> MutableState<String> {
    override fun invoke() = mutableStateOf(CentralControlClient.getBaseUrl())
}
