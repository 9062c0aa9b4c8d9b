/*
 * Stateless single-instance selector that returns a binding option's keyCode, so it can be shared
 * wherever that lookup is needed.
 */
package com.android.xcompute.synos.feature.play.editor.ui.dialog

import com.android.xcompute.synos.feature.play.editor.logic.KeyboardBindingOption

internal object KeyboardBindingCodeSelector : (KeyboardBindingOption) -> Int {
    override fun invoke(option: KeyboardBindingOption) = option.keyCode
}
