/*
 * Models each input a game session can send as a closed set of immutable variants, so a when over
 * GameInputEvent can cover every case.
 */
package com.android.xcompute.synos.core.model.input

sealed class GameInputEvent {
    /**
     * metaState defaults to 0; keysym and jsCode stay null unless supplied.
     */
    data class KeyPress(
        val keyCode: Int,
        val isPressed: Boolean,
        val metaState: Int = 0,
        val keysym: Int? = null,
        val jsCode: Int? = null,
        val fromPhysicalGamepad: Boolean = false,
    ) : GameInputEvent()

    data class MouseMove(
        val x: Float,
        val y: Float,
    ) : GameInputEvent()

    /**
     * Both coordinates default to -1f, so a click built without a position carries -1 on each
     * axis.
     */
    data class MouseClick(
        val x: Float = -1f,
        val y: Float = -1f,
        val button: Int,
        val isPressed: Boolean
    ) : GameInputEvent()

    /**
     * Reports all four stick axes in a single event, even when only one stick moved.
     */
    data class JoystickMove(
        val leftX: Float,
        val leftY: Float,
        val rightX: Float,
        val rightY: Float,
        val fromPhysicalGamepad: Boolean = false, // Helper to identify source
    ) : GameInputEvent()

    data class MouseWheel(
        val x: Float,
        val y: Float,
        val delta: Int
    ) : GameInputEvent()

    /**
     * Relative motion in whole Int steps, unlike MouseMove's Float coordinates.
     */
    data class MouseDelta(
        val dx: Int,
        val dy: Int
    ) : GameInputEvent()
}
