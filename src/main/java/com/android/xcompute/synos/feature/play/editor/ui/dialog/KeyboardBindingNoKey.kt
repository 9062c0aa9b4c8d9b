package com.android.xcompute.synos.feature.play.editor.ui.dialog

// Default content type of a grid item: none.
internal object KeyboardBindingNoKey : (Any?) -> Nothing? {
    /**
     * Ignores its argument and returns null for any input.
     */
    override fun invoke(option: Any?): Nothing? = null
}
