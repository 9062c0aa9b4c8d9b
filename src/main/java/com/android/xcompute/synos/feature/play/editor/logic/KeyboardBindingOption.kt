/*
 * Pairs a key code with the label the binding picker shows for it.
 */
package com.android.xcompute.synos.feature.play.editor.logic

data class KeyboardBindingOption(
    val keyCode: Int,
    val displayLabel: String
)
