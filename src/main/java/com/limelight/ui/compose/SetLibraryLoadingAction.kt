/*
 * A callback that copies the Boolean it receives into the library-loading state, replacing any
 * earlier value.
 */
package com.limelight.ui.compose

import androidx.compose.runtime.MutableState

internal class SetLibraryLoadingAction(
    private val isLibraryLoading: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        isLibraryLoading.value = p1
    }
}
