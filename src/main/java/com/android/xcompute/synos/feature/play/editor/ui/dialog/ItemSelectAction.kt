/*
 * Wraps a selection callback and one fixed option into a no-argument click handler that passes
 * that option to the callback each time it runs.
 */
package com.android.xcompute.synos.feature.play.editor.ui.dialog

import com.android.xcompute.synos.feature.play.editor.logic.KeyboardBindingOption

internal class ItemSelectAction(
    private val onSelect: (KeyboardBindingOption) -> Unit,
    private val option: KeyboardBindingOption
) : () -> Unit {
    override fun invoke() = onSelect(option)
}
