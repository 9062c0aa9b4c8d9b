/*
 * Holds MotionEvent fields read by dispatchPhysicalMouseEvent; actionButton and verticalScroll
 * default to zero.
 */
package com.android.xcompute.synos.feature.play.input.logic

internal data class PhysicalMouseEventData(
    val action: Int,
    val source: Int,
    val x: Float,
    val y: Float,
    val buttonState: Int,
    val actionButton: Int = 0,
    val verticalScroll: Float = 0f,
)
