/*
 * Optional binding and label text; every field defaults to null.
 */
package com.android.xcompute.synos.core.model.input

data class VirtualKeyBindingDisplay(
    val keyboardBinding: KeyboardBindingSpec? = null,
    val displayLabel: String? = null,
    val description: String? = null,
)
