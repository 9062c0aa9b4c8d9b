/*
 * Adapts a per-option content type function to an index-based one by reading items at the given
 * index; an out-of-range index throws.
 */
package com.android.xcompute.synos.feature.play.editor.ui.dialog

import com.android.xcompute.synos.feature.play.editor.logic.KeyboardBindingOption

internal class KeyboardBindingItemContentType(
    private val contentType: (KeyboardBindingOption) -> Any?,
    private val items: List<KeyboardBindingOption>
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
