/*
 * Holds one virtual key's mapping, visuals, transform and trigger settings.
 */
package com.android.xcompute.synos.core.model.input

import java.util.UUID

data class VirtualKey(
    val id: String = UUID.randomUUID().toString(),
    val name: String,
    val mapping: InputMapping,
    val visuals: KeyVisuals,
    val transform: KeyTransform,
    val triggerMode: KeyTriggerMode = KeyTriggerMode.Momentary,
    val bindingDisplay: VirtualKeyBindingDisplay? = null,
)
