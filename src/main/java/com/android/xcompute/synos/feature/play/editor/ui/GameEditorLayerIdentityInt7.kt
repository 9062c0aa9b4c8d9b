/*
 * Returns its integer argument unchanged, for any place that expects an Int-to-Int function.
 */
package com.android.xcompute.synos.feature.play.editor.ui

internal object GameEditorLayerIdentityInt7 : (Int) -> Int {
    override fun invoke(value: Int): Int = value
}
