/*
 * Pairs a key's input mapping with its visuals; trigger mode defaults to Momentary.
 */
package com.android.xcompute.synos.core.model.input

data class KeyBlueprint(
    val name: String,
    val mapping: InputMapping,
    val visuals: KeyVisuals,
    val triggerMode: KeyTriggerMode = KeyTriggerMode.Momentary,
    val bindingDisplay: VirtualKeyBindingDisplay? = null,
)
