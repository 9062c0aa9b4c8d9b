/*
 * Creates a new MutableState holding an empty page list on each call, the same empty value
 * AuthExpiredHandler restores.
 */
package com.limelight.ui.compose

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object PageBackStackFactory : () -> MutableState<List<String>> {
    override fun invoke(): MutableState<List<String>> = mutableStateOf(emptyList())
}
