/*
 * Holds one key's label and code, plus a weight that defaults to 1f.
 */
package com.android.xcompute.synos.feature.play.editor.logic

data class KeyDef(
    val label: String,
    val code: Int,
    val weight: Float = 1f
)
