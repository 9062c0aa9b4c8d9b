package com.limelight.utils

import com.limelight.LimeLog

/**
 * One UI_TRACE line per user-facing event, so a session's clicks, dialogs and screens can be read
 * back in order from the app log. location names the source file that raised the event.
 */
object UiTrace {
    fun click(id: String, location: String, payload: String = "") =
        trace("click", "id=$id", location, payload)

    fun component(name: String, event: String, location: String, detail: String = "") =
        trace("component", "name=$name event=$event", location, detail)

    fun dialog(name: String, event: String, location: String, detail: String) =
        trace("dialog", "name=$name event=$event", location, detail)

    fun screen(name: String, location: String) =
        trace("screen", "name=$name", location, "")

    private fun trace(kind: String, subject: String, location: String, detail: String) {
        // An empty detail is left out, so lines without context stay short.
        val detailPart = if (detail.isEmpty()) "" else " detail=$detail"
        LimeLog.info("UI_TRACE $kind $subject location=$location$detailPart")
    }
}
