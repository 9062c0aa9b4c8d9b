/*
 * Defines pointer input modes, each carrying a private string value.
 */
package com.android.xcompute.synos.core.model.input

enum class MouseMode(private val storageValue: String) {
    Touch("Touch"),
    Slide("Swipe"),
    Relative("Relative"),
    Disabled("Disable");

    val isRelativeLookMode: Boolean
        get() = this == Relative || this == Slide

    /**
     * Collapses Slide into Relative; other modes return unchanged.
     */
    fun normalized(): MouseMode = if (this == Slide) Relative else this

    companion object
}
