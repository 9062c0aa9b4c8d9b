/*
 * Carries relativeX and relativeY instead of an absolute position; the optional fields default to
 * zero.
 */
package com.android.xcompute.synos.feature.play.input.logic

internal data class RelativeMouseEventData(
    val action: Int,
    val source: Int,
    val buttonState: Int,
    val actionButton: Int = 0,
    val relativeX: Float = 0f,
    val relativeY: Float = 0f,
    val verticalScroll: Float = 0f,
)
