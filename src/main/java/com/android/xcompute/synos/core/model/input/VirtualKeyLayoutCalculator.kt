/*
 * Computes the pixel size of each virtual key, places its center inside a viewport, and lays out
 * whole key lists. To get a size, a base box is chosen by key type or shape and multiplied by
 * density. It is then multiplied by the rendered scale, which is the transform scale times an
 * adjusted display scale, and finally widened for rotation. resolveCenterPx maps the normalized
 * transform x and y to clamped pixels, and clampTransform turns that center back into normalized
 * values through layoutXFor. resolveLayout places keys in list order, keeps directional and
 * analog-joystick keys fixed, and can slide the other keys sideways away from bounds that are
 * already taken.
 */
package com.android.xcompute.synos.core.model.input

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

/**
 * Resolves virtual key size and position in pixels.
 */
object VirtualKeyLayoutCalculator {
    /**
     * Convenience overload that reads the visuals, transform scale and mapping from the key
     * itself.
     */
    fun estimateSizePx(key: VirtualKey, density: Float, displaySizeScale: Float): VirtualKeyElementSize =
        estimateSizePx(
            visuals = key.visuals,
            scale = key.transform.scale,
            density = density,
            displaySizeScale = displaySizeScale,
            mapping = key.mapping,
        )

    fun estimateSizePx(
        visuals: KeyVisuals,
        scale: Float,
        density: Float,
        displaySizeScale: Float = 1f,
        mapping: InputMapping? = null,
    ): VirtualKeyElementSize {
        // A negative density becomes 0, which gives a zero-size key rather than negative
        // dimensions; at density 2 a joystick measures 360x360 before scaling.
        val safeBaseSize = density.coerceAtLeast(0f)
        val effectiveScale = renderedScale(
            transformScale = scale,
            displayScale = effectiveDisplayScale(
                visuals = visuals,
                mapping = mapping,
                displayScale = displaySizeScale,
            ),
        )
        // Dpads are taller than they are wide (98 by 108 units), joysticks are a 180-unit square,
        // and every other type is sized by its button shape.
        val baseElementSize = when (visuals.type) {
            VirtualKeyType.Joystick -> VirtualKeyElementSize(
                safeBaseSize * 180f,
                safeBaseSize * 180f,
            )

            VirtualKeyType.Dpad -> VirtualKeyElementSize(
                safeBaseSize * 98f,
                safeBaseSize * 108f,
            )

            else -> estimateButtonSizePx(visuals, safeBaseSize)
        }
        // Scaling comes before rotation, so the rotated bounding box is built from the final
        // scaled dimensions.
        return rotateSizeIfNeeded(
            size = baseElementSize.scaled(effectiveScale),
            style = visuals.style,
        )
    }

    /**
     * Both factors are floored at 0, so a negative input gives scale 0; for example, 1.5 times 0.8
     * gives 1.2.
     */
    fun renderedScale(transformScale: Float, displayScale: Float): Float =
        transformScale.coerceAtLeast(0f) * displayScale.coerceAtLeast(0f)

    fun renderedScale(key: VirtualKey, displaySizeScale: Float): Float {
        return renderedScale(
            transformScale = key.transform.scale,
            displayScale = effectiveDisplayScale(
                visuals = key.visuals,
                mapping = key.mapping,
                displayScale = displaySizeScale,
            ),
        )
    }

    fun effectiveDisplayScale(
        visuals: KeyVisuals,
        mapping: InputMapping?,
        displayScale: Float,
    ): Float {
        // Only a display scale of exactly 0.5 is adjusted, and any other value passes through
        // unchanged. At 0.5, a non-circular shaped key is drawn at 0.8, and a directional or left
        // analog joystick is drawn at 1.25.
        return if (displayScale == 0.5f) {
            when {
                // This branch is tested first, so a Joystick whose Shaped style is not a circle
                // gets 0.8, not 1.25.
                visuals.type == VirtualKeyType.Dpad ||
                    (visuals.style is KeyStyle.Shaped &&
                        (visuals.style as KeyStyle.Shaped).shape != ShapeType.Circle) -> 0.8f

                visuals.type == VirtualKeyType.Joystick &&
                    (mapping is InputMapping.Directional ||
                        (mapping is InputMapping.AnalogJoystick && mapping.isLeft)) -> 1.25f

                else -> displayScale
            }
        } else {
            displayScale
        }
    }

    /**
     * @param viewport the canvas the key must stay inside.
     */
    fun resolveCenterPx(
        transform: KeyTransform,
        keySizePx: VirtualKeyElementSize,
        viewport: VirtualKeyViewport,
    ): VirtualKeyCenter {
        // A layout width of zero or less falls back to the full viewport width; the next line does
        // the same for height.
        val usableLayoutWidth = viewport.layoutWidthPx.takeIf { it > 0f } ?: viewport.widthPx
        val usableLayoutHeight = viewport.layoutHeightPx.takeIf { it > 0f } ?: viewport.heightPx

        // Piecewise horizontal mapping to preserve invalid area
        val rawX = transform.x
        // progress is 0 for any x up to 0.5 and rises linearly to 1 at x = 1, so the center offset
        // shifts only right-half keys; at x = 0.75, progress is 0.5.
        val progress = ((rawX - 0.5f) * 2f).coerceIn(0f, 1f)
        val zoom = viewport.invalidAreaWidthPercent.coerceAtLeast(0f)
        // Example: with rawX 1, zoom 20 and offset 10, the ratio is 1 / 1.2 + 0.1, which is about
        // 0.933.
        val centeredXRatio = (rawX / (1f + zoom / 100f)) +
            (viewport.centerXOffsetPercent / 100f) * progress

        // Keys on the far half are shifted into the space beyond the layout area
        val startXPx = if (viewport.widthPx > usableLayoutWidth && rawX > 0.5f) {
            // A right-half key is measured from the left edge of a right-aligned layout area; for
            // a 2400 px viewport with a 2000 px layout, this start is 400.
            viewport.widthPx - usableLayoutWidth
        } else {
            0f
        }

        val startYPx = if (viewport.heightPx > usableLayoutHeight && transform.y > 0.5f) {
            viewport.heightPx - usableLayoutHeight
        } else {
            0f
        }

        // The mapped span never exceeds the viewport, even if the layout size is larger.
        val mappedWidth = minOf(viewport.widthPx, usableLayoutWidth)
        val mappedHeight = minOf(viewport.heightPx, usableLayoutHeight)

        val rawCenterX = startXPx + centeredXRatio * mappedWidth
        // y uses transform.y directly, with no zoom or offset, unlike x.
        val rawCenterY = startYPx + transform.y * mappedHeight

        // Clamping keeps the whole key inside the insets plus the edge padding, so the returned
        // center can differ from the raw one.
        val safeCenterX = clampAxis(
            value = rawCenterX,
            elementLength = keySizePx.widthPx,
            totalLength = viewport.widthPx,
            insetStart = viewport.insetLeftPx,
            insetEnd = viewport.insetRightPx,
            edgePadding = viewport.edgePaddingPx,
        )
        val safeCenterY = clampAxis(
            value = rawCenterY,
            elementLength = keySizePx.heightPx,
            totalLength = viewport.heightPx,
            insetStart = viewport.insetTopPx,
            insetEnd = viewport.insetBottomPx,
            edgePadding = viewport.edgePaddingPx,
        )
        return VirtualKeyCenter(
            safeCenterX,
            safeCenterY,
        )
    }

    fun clampTransform(
        transform: KeyTransform,
        keySizePx: VirtualKeyElementSize,
        viewport: VirtualKeyViewport,
    ): KeyTransform {
        // The clamping happens in resolveCenterPx; the clamped center is then converted back into
        // normalized coordinates.
        val center = resolveCenterPx(transform, keySizePx, viewport)
        // x is mapped back through the horizontal layout mapping; y is a fraction of the full
        // viewport size. A zero-size axis keeps its old value.
        return transform.copy(
            x = if (viewport.widthPx > 0f) {
                // layoutXFor inverts the piecewise x mapping, so the new x reproduces the clamped
                // center.
                layoutXFor(center.xPx, transform.x, viewport).coerceIn(0f, 1f)
            } else {
                transform.x
            },
            y = if (viewport.heightPx > 0f) {
                (center.yPx / viewport.heightPx).coerceIn(0f, 1f)
            } else {
                transform.y
            },
        )
    }

    /**
     * Inverts the x mapping of resolveCenterPx. The near half reverses rawX / zoomFactor. On the
     * far half, the forward mapping is start + (rawX * slope - offset) * mappedWidth, which is
     * solved here for rawX. previousX picks the half to try. If the far solution lands at or below
     * 0.5, the near formula is used instead. Example: start 400, width 2000, zoomFactor 1.2,
     * offset 0.1 and center 2266.7 give (0.9333 + 0.1) / 1.0333, which is 1.0.
     */
    private fun layoutXFor(centerXPx: Float, previousX: Float, viewport: VirtualKeyViewport): Float {
        val usableLayoutWidth = viewport.layoutWidthPx.takeIf { it > 0f } ?: viewport.widthPx
        val mappedWidth = minOf(viewport.widthPx, usableLayoutWidth)
        val zoomFactor = 1f + viewport.invalidAreaWidthPercent.coerceAtLeast(0f) / 100f
        val nearX = centerXPx / mappedWidth * zoomFactor
        if (previousX <= 0.5f) return nearX
        val startXPx = if (viewport.widthPx > usableLayoutWidth) viewport.widthPx - usableLayoutWidth else 0f
        val offset = viewport.centerXOffsetPercent / 100f
        val slope = 1f / zoomFactor + 2f * offset
        // A zero slope cannot be divided by, so the old x is kept.
        if (slope == 0f) return previousX
        val farX = ((centerXPx - startXPx) / mappedWidth + offset) / slope
        return if (farX > 0.5f) farX else nearX
    }

    fun boundsFor(
        transform: KeyTransform,
        elementSize: VirtualKeyElementSize,
        viewport: VirtualKeyViewport,
    ): VirtualKeyBounds {
        // The bounds are centered on the clamped center, so they match what resolveCenterPx draws.
        val center = resolveCenterPx(transform, elementSize, viewport)
        val halfWidth = elementSize.widthPx / 2f
        val halfHeight = elementSize.heightPx / 2f
        return VirtualKeyBounds(
            leftPx = center.xPx - halfWidth,
            topPx = center.yPx - halfHeight,
            rightPx = center.xPx + halfWidth,
            bottomPx = center.yPx + halfHeight,
        )
    }

    /**
     * Returns placements keyed by key id in insertion order; a repeated id overwrites the earlier
     * entry.
     */
    fun resolveLayout(
        keys: List<VirtualKey>,
        viewport: VirtualKeyViewport,
        density: Float,
        displayScale: Float,
        avoidOverlaps: Boolean,
    ): Map<String, VirtualKeyPlacement> {
        val placements = linkedMapOf<String, VirtualKeyPlacement>()
        // Floored to 1 px; these values drive the ring count and the viewport used to clamp
        // candidates.
        val viewportWidth = viewport.widthPx.coerceAtLeast(1f)
        val viewportHeight = viewport.heightPx.coerceAtLeast(1f)
        // Floored at 0.1, unlike estimateSizePx, which floors density at 0.
        val safeBaseSize = density.coerceAtLeast(0.1f)
        // Without a viewport padding this defaults to 8 px per density unit, so density 3 gives 24
        // px; it only sets the search step.
        val edgePadding = viewport.edgePaddingPx.takeIf { it > 0f } ?: edgePaddingPx(safeBaseSize)

        // Fixed keys are measured first, so they block movable keys that come before them in the
        // list.
        val anchorBounds = keys
            .filter { it.preservesPosition() }
            .map { key ->
                val size = estimateSizePx(
                    key = key,
                    density = safeBaseSize,
                    displaySizeScale = displayScale,
                )
                boundsFor(key.transform, size, viewport)
            }
        // Grows as each movable key is placed, so each key avoids the anchors and every movable
        // key placed before it.
        val occupied = anchorBounds.toMutableList()

        for (key in keys) {
            val size = estimateSizePx(
                key = key,
                density = safeBaseSize,
                displaySizeScale = displayScale,
            )
            val center = resolveCenterPx(key.transform, size, viewport)
            val bounds = boundsFor(key.transform, size, viewport)
            if (key.preservesPosition()) {
                placements[key.id] = VirtualKeyPlacement(center = center, bounds = bounds)
                continue
            }
            // With avoidOverlaps off, or with no overlap, the clamped default center is kept.
            val hasCollision = avoidOverlaps && occupied.any { bounds.overlaps(it) }
            val resolvedCenter = if (!hasCollision) {
                center
            } else {
                // Search horizontally outward, ring by ring, for the closest spot with the fewest collisions
                val searchStepPx = maxOf(edgePadding * 2f, minOf(size.widthPx, size.heightPx) * 0.55f)
                    .coerceAtLeast(1f)
                // Example: a 132x132 key with 24 px padding gets a step of max(48, 72.6) = 72.6,
                // and a 2400 px viewport allows 33 rings.
                val maxRings = (viewportWidth / searchStepPx).toInt().coerceAtLeast(1)
                // Left is tried before right in each ring, so a free left spot wins over an
                // equally near right one.
                val directions = floatArrayOf(-1f, 1f)
                var bestCenter = center
                var bestCandidate: Candidate? = null
                var found = false

                for (ring in 1..maxRings) {
                    val offsetPx = searchStepPx * ring
                    for (direction in directions) {
                        // y stays fixed and only x moves; near an edge, clamping can return the
                        // same spot for several rings.
                        val candidateCenter = clampCenter(
                            xPx = center.xPx + direction * offsetPx,
                            yPx = center.yPx,
                            size = size,
                            viewport = viewport.copy(
                                widthPx = viewportWidth,
                                heightPx = viewportHeight,
                            ),
                        )
                        val candidateBounds = boundsAtCenter(candidateCenter, size)
                        val collisions = occupied.count { candidateBounds.overlaps(it) }
                        val distance = squaredDistance(candidateCenter, center)
                        val candidate = Candidate(
                            center = candidateCenter,
                            collisions = collisions,
                            distance = distance,
                        )
                        // The comparison is strict, so on a full tie the candidate found earlier
                        // is kept.
                        if (bestCandidate == null || candidate.isBetterThan(bestCandidate)) {
                            bestCenter = candidate.center
                            bestCandidate = candidate
                        }
                        // Zero collisions is the best possible, so the first free spot ends both
                        // loops and is already the best center.
                        if (collisions == 0) {
                            found = true
                            break
                        }
                    }
                    if (found) {
                        break
                    }
                }

                // If no free spot is found, the candidate with the fewest overlaps, nearest on
                // ties, is used; at least one ring always runs.
                if (!found) {
                    bestCandidate?.center ?: bestCenter
                } else {
                    bestCenter
                }
            }
            // Candidate centers are already clamped, so the bounds are built directly instead of
            // being resolved again.
            val resolvedBounds = boundsAtCenter(resolvedCenter, size)
            placements[key.id] = VirtualKeyPlacement(
                center = resolvedCenter,
                bounds = resolvedBounds,
            )
            occupied += resolvedBounds
        }

        return placements
    }

    /**
     * Directional and analog-joystick keys are never moved by overlap avoidance.
     */
    private fun VirtualKey.preservesPosition(): Boolean =
        mapping is InputMapping.Directional || mapping is InputMapping.AnalogJoystick

    private fun squaredDistance(center: VirtualKeyCenter, other: VirtualKeyCenter): Float {
        val dx = center.xPx - other.xPx
        val dy = center.yPx - other.yPx
        return dx * dx + dy * dy
    }

    /**
     * Ranks search spots by fewer overlaps first, then by shorter squared distance, which orders
     * spots the same as true distance.
     */
    private data class Candidate(
        val center: VirtualKeyCenter,
        val collisions: Int,
        val distance: Float,
    ) {
        fun isBetterThan(other: Candidate): Boolean =
            collisions < other.collisions ||
                (collisions == other.collisions && distance < other.distance)
    }

    private fun boundsAtCenter(center: VirtualKeyCenter, size: VirtualKeyElementSize): VirtualKeyBounds {
        val halfWidth = size.widthPx / 2f
        val halfHeight = size.heightPx / 2f
        return VirtualKeyBounds(
            leftPx = center.xPx - halfWidth,
            topPx = center.yPx - halfHeight,
            rightPx = center.xPx + halfWidth,
            bottomPx = center.yPx + halfHeight,
        )
    }

    private fun clampCenter(
        xPx: Float,
        yPx: Float,
        size: VirtualKeyElementSize,
        viewport: VirtualKeyViewport,
    ): VirtualKeyCenter {
        return VirtualKeyCenter(
            clampAxis(
                value = xPx,
                elementLength = size.widthPx,
                totalLength = viewport.widthPx,
                insetStart = viewport.insetLeftPx,
                insetEnd = viewport.insetRightPx,
                edgePadding = viewport.edgePaddingPx,
            ),
            clampAxis(
                value = yPx,
                elementLength = size.heightPx,
                totalLength = viewport.heightPx,
                insetStart = viewport.insetTopPx,
                insetEnd = viewport.insetBottomPx,
                edgePadding = viewport.edgePaddingPx,
            ),
        )
    }

    private fun estimateButtonSizePx(visuals: KeyVisuals, baseSize: Float): VirtualKeyElementSize {
        val shaped = visuals.style as? KeyStyle.Shaped
        // A key without a Shaped style is sized as a circle.
        return when (shaped?.shape ?: ShapeType.Circle) {
            ShapeType.Circle -> VirtualKeyElementSize(
                baseSize * 44f,
                baseSize * 44f,
            )

            ShapeType.RoundRect -> VirtualKeyElementSize(
                baseSize * 60f,
                baseSize * 40f,
            )

            ShapeType.TopStartRect,
            ShapeType.TopEndRect,
            -> VirtualKeyElementSize(
                baseSize * 60f,
                baseSize * 49f,
            )
        }
    }

    private fun rotateSizeIfNeeded(size: VirtualKeyElementSize, style: KeyStyle?): VirtualKeyElementSize {
        val shaped = style as? KeyStyle.Shaped
        // Wraps any angle into the range 0 to 360, so -90 becomes 270.
        val normalizedRotation = ((shaped?.rotation ?: 0f) % 360f + 360f) % 360f
        // At 0 and 180 the box is unchanged; at 90 a 60x40 box becomes 40x60, and at 45 it becomes
        // about 70.7x70.7.
        if (normalizedRotation == 0f || normalizedRotation == 180f) {
            return size
        }

        val radians = normalizedRotation / 180f * PI
        val cosine = abs(cos(radians))
        val sine = abs(sin(radians))
        return VirtualKeyElementSize(
            (size.widthPx * cosine + size.heightPx * sine).toFloat(),
            (size.widthPx * sine + size.heightPx * cosine).toFloat(),
        )
    }

    /**
     * Keeps an element's center far enough from both ends that the whole element stays inside the
     * insets and padding. Example: length 1000, no insets, padding 16 and element 100 give a range
     * of 66 to 934. An element too large to fit is centered between the limits, and a total length
     * of zero or less returns the value unchanged.
     */
    private fun clampAxis(
        value: Float,
        elementLength: Float,
        totalLength: Float,
        insetStart: Float,
        insetEnd: Float,
        edgePadding: Float,
    ): Float {
        if (totalLength <= 0f) {
            return value
        }
        val minimum = insetStart + edgePadding
        val maximum = totalLength - insetEnd - edgePadding
        val half = elementLength / 2f
        val minCenter = minimum + half
        val maxCenter = maximum - half
        return if (minCenter <= maxCenter) {
            value.coerceIn(minCenter, maxCenter)
        } else {
            (minimum + maximum) / 2f
        }
    }

    /**
     * 8 px per density unit.
     */
    fun edgePaddingPx(scale: Float): Float = 8f * scale
}
