package com.android.xcompute.synos.core.model.input

/**
 * The "Source of Truth" for a key's appearance.
 */
data class KeyVisuals(
    val type: VirtualKeyType,
    val style: KeyStyle? = null,
)
