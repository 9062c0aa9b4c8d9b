/*
 * Creates a new Int MutableState starting at 0 on each call; no instance is shared between calls.
 */
package com.limelight.ui.compose

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object NewUserGiftReloadKeyFactory : () -> MutableState<Int> {
    override fun invoke(): MutableState<Int> = mutableStateOf(0)
}
