/*
 * Builds a factory whose every call yields a fresh Compose boolean state starting at false.
 */
package com.limelight.ui.library

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal fun showingRecentlyUpdatedState(): () -> MutableState<Boolean> {
    return { mutableStateOf(false) }
}
