/*
 * Maps a list index to the content type computed for the item at that index.
 */
package com.limelight.ui.saves

private class SaveListContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
