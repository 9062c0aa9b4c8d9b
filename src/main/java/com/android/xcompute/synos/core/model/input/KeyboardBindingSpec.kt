/*
 * Holds an Android key code with a private label; meta state defaults to 0.
 */
package com.android.xcompute.synos.core.model.input

data class KeyboardBindingSpec(
    val androidKeyCode: Int,
    private val displayLabel: String,
    private val metaState: Int = 0,
)
