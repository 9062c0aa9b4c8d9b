/*
 * Checks how VirtualKeyLayoutCalculator places virtual keys on a 1000 x 500 px viewport.
 * resolveLayout's overlap avoidance moves later keys and leaves a joystick where it is.
 * resolveCenterPx and clampTransform map and bound centres under an invalid area, a centre offset,
 * insets and edge padding. effectiveDisplayScale and estimateSizePx size the keys. Each test
 * builds keys or transforms directly and compares pixel results within a small tolerance.
 */
package com.android.xcompute.synos.core.model.input

import org.junit.Assert.assertEquals
import org.junit.Test

class VirtualKeyLayoutCalculatorTest {
    private val viewport = VirtualKeyViewport(widthPx = 1000f, heightPx = 500f)

    /**
     * Builds a text-button key at (x, 0.5), so tests vary only id, x, shape and rotation. With y
     * at 0.5, a default button's centre starts at y 250 px.
     */
    private fun button(id: String, x: Float = 0.5f, shape: ShapeType = ShapeType.Circle, rotation: Float = 0f) =
        VirtualKey(
            id = id,
            name = id,
            mapping = InputMapping.Keyboard(62),
            visuals = KeyVisuals(VirtualKeyType.Button, KeyStyle.TextButton(label = id, shape = shape, rotation = rotation)),
            transform = KeyTransform(x, 0.5f),
        )

    @Test
    fun laterOverlappingKeyIsPushedToTheNearestFreeSpotOnTheLeft() {
        val keys = listOf(button("a"), button("b"))

        val placements = VirtualKeyLayoutCalculator.resolveLayout(keys, viewport, density = 1f, displayScale = 1f, avoidOverlaps = true)

        // The first listed key keeps its place: x 0.5 of 1000 px is 500.
        assertEquals(500f, placements.getValue("a").center.xPx, 0.01f)
        // 44 px circles, step max(2 * 8, 44 * 0.55) = 24.2 px: ring 1 still overlaps, ring 2 on the left is free.
        assertEquals(451.6f, placements.getValue("b").center.xPx, 0.01f)
        // b is moved along x only, so its y stays at 0.5 of 500 px.
        assertEquals(250f, placements.getValue("b").center.yPx, 0.01f)
    }

    @Test
    fun keysMayOverlapWhenAvoidanceIsOff() {
        val placements = VirtualKeyLayoutCalculator.resolveLayout(
            listOf(button("a"), button("b")), viewport, density = 1f, displayScale = 1f, avoidOverlaps = false,
        )

        // With avoidOverlaps false, b keeps the same centre as a.
        assertEquals(500f, placements.getValue("b").center.xPx, 0.01f)
    }

    @Test
    fun joystickKeepsItsPlaceEvenWhenListedAfterAKeyItCovers() {
        val stick = VirtualKey(
            id = "move",
            name = "Move",
            mapping = InputMapping.Directional(51, 29, 47, 32),
            visuals = KeyVisuals(VirtualKeyType.Joystick),
            transform = KeyTransform(0.5f, 0.5f),
        )

        val placements = VirtualKeyLayoutCalculator.resolveLayout(
            listOf(button("a"), stick), viewport, density = 1f, displayScale = 1f, avoidOverlaps = true,
        )

        // The stick is listed after the button but still keeps 500 px, and the button is the one
        // that moves.
        assertEquals(500f, placements.getValue("move").center.xPx, 0.01f)
        // The 180 px stick spans 410..590, so the 44 px button needs 5 steps of 24.2 px to clear it.
        assertEquals(379f, placements.getValue("a").center.xPx, 0.01f)
    }

    @Test
    fun invalidAreaAndCenterOffsetOnlyShiftTheRightHalf() {
        // Adds a 25 % invalid area and a 10 % centre offset to the 1000 px viewport.
        val shifted = viewport.copy(invalidAreaWidthPercent = 25f, centerXOffsetPercent = 10f)
        val size = VirtualKeyElementSize(44f, 44f)

        val right = VirtualKeyLayoutCalculator.resolveCenterPx(KeyTransform(1f, 0.5f), size, shifted)
        val left = VirtualKeyLayoutCalculator.resolveCenterPx(KeyTransform(0.25f, 0.5f), size, shifted)

        // Expected centres on the shifted viewport: 900 px for the key at the right edge and 200
        // px for the key at x 0.25.
        assertEquals(900f, right.xPx, 0.01f)
        assertEquals(200f, left.xPx, 0.01f)
        // Clamping a key that is already in bounds gives its own x back on either half.
        assertEquals(0.25f, VirtualKeyLayoutCalculator.clampTransform(KeyTransform(0.25f, 0.5f), size, shifted).x, 0.001f)
        assertEquals(0.75f, VirtualKeyLayoutCalculator.clampTransform(KeyTransform(0.75f, 0.5f), size, shifted).x, 0.001f)
    }

    @Test
    fun centerIsClampedInsideInsetsAndEdgePadding() {
        // A 30 px left inset plus 8 px edge padding.
        val padded = viewport.copy(insetLeftPx = 30f, edgePaddingPx = 8f)

        val center = VirtualKeyLayoutCalculator.resolveCenterPx(KeyTransform(0f, 1f), VirtualKeyElementSize(100f, 100f), padded)

        // The 100 px key at x 0 is held at 30 + 8 + 50 = 88 px. At y 1 it is held at 500 - 8 - 50
        // = 442 px.
        assertEquals(88f, center.xPx, 0.01f)
        assertEquals(442f, center.yPx, 0.01f)
    }

    @Test
    fun halfDisplayScaleIsRaisedForDpadAndLeftStickOnly() {
        val dpad = KeyVisuals(VirtualKeyType.Dpad)
        val stick = KeyVisuals(VirtualKeyType.Joystick)

        // At display scale 0.5, a dpad is raised to 0.8 and a left analog stick to 1.25. A right
        // stick keeps 0.5, and at 0.75 with no mapping the scale is unchanged.
        assertEquals(0.8f, VirtualKeyLayoutCalculator.effectiveDisplayScale(dpad, InputMapping.Dpad(19, 21, 20, 22), 0.5f))
        assertEquals(1.25f, VirtualKeyLayoutCalculator.effectiveDisplayScale(stick, InputMapping.AnalogJoystick(isLeft = true), 0.5f))
        assertEquals(0.5f, VirtualKeyLayoutCalculator.effectiveDisplayScale(stick, InputMapping.AnalogJoystick(isLeft = false), 0.5f))
        assertEquals(0.75f, VirtualKeyLayoutCalculator.effectiveDisplayScale(dpad, null, 0.75f))
    }

    @Test
    fun quarterTurnSwapsTheBoxOfARoundRect() {
        // A RoundRect at density 2, turned -90 degrees, is expected as an 80 x 120 box, its width
        // and height swapped by the quarter turn.
        val size = VirtualKeyLayoutCalculator.estimateSizePx(button("r", shape = ShapeType.RoundRect, rotation = -90f), density = 2f, displaySizeScale = 1f)

        assertEquals(80f, size.widthPx, 0.01f)
        assertEquals(120f, size.heightPx, 0.01f)
    }
}
