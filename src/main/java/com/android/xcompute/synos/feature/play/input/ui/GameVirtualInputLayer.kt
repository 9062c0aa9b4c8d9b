/*
 * Draws and drives the on-screen virtual gamepad: `GameVirtualInputLayer` holds the shared stick,
 * halo and roulette state, lays out the keys, and renders each one through `VirtualKeyWrapper`.
 * Each key gets a `VirtualInputScope` object, and its callbacks write into that shared state.
 * Left-stick values are stored directly. Right-stick values go through owner resolutions, which
 * decide when one merged `JoystickMove` with both sticks is sent. The halo and roulette maps
 * filled by the keys are rendered above the keys by `JoystickHaloOverlay` and
 * `InteractiveRouletteOverlay`. `resolveRouletteSelection` repeats the overlay's dead-zone and
 * sector math, so a released roulette picks the sector that was highlighted.
 */
package com.android.xcompute.synos.feature.play.input.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.android.xcompute.synos.core.model.input.GameInputEvent
import com.android.xcompute.synos.core.model.input.InputMapping
import com.android.xcompute.synos.core.model.input.KeyBlueprint
import com.android.xcompute.synos.core.model.input.VirtualKey
import com.android.xcompute.synos.core.model.input.VirtualKeyLayoutCalculator
import com.android.xcompute.synos.core.model.input.VirtualKeyPlacement
import com.android.xcompute.synos.core.model.input.VirtualKeyViewport
import com.android.xcompute.synos.feature.play.editor.ui.calculateDynamicSectorIndex
import com.android.xcompute.synos.feature.play.input.ui.components.JoystickHaloState
import com.android.xcompute.synos.feature.play.input.ui.registry.VirtualInputScope
import com.limelight.R
import kotlin.math.cos
import kotlin.math.sin
import kotlinx.coroutines.launch
import timber.log.Timber

@Composable
fun InteractiveRouletteOverlay(
    items: List<KeyBlueprint>,
    rouletteCenter: Offset,
    touchPos: Offset
) {
    // Resolved here because the Canvas draw lambda below is not composable and cannot call
    // stringResource.
    val cancelText = stringResource(R.string.game_keyboard_cancel)
    val totalItems = items.size

    // Density-aware dimensions: 100dp outer radius, 50dp cancel hub
    val density = LocalDensity.current
    val pivotPx = with(density) { 100.dp.toPx() }
    val deadZonePx = with(density) { 50.dp.toPx() }

    // Logs on every composition, so it fires for each touch move that recomposes the overlay.
    Timber.d("WheelCenter: $rouletteCenter")

    // 🩸 [Gameplay Logic] Dynamic Sector Partitioning:
    // Calculate the choice index based on touchPos relative to rouletteCenter.
    // Use the density-aware dead zone to ensure rendering and logic are physically consistent.
    val hoveredIndex = if ((touchPos - rouletteCenter).getDistance() < deadZonePx) {
        -1
    } else {
        // The index depends only on the touch position relative to the center and the item count.
        // Inside the 50dp hub the value is -1, so no sector is highlighted.
        calculateDynamicSectorIndex(touchPos, rouletteCenter, items.size)
    }

    Canvas(modifier = Modifier.fillMaxSize()) {
        // coerceAtLeast(1) avoids dividing by zero. With no items, the loop draws nothing and only
        // the cancel hub appears. Example: 4 items give a 90° sweep.
        val sweep = 360f / totalItems.coerceAtLeast(1)

        // --- Loop through each sector to render background, border, and map label ---
        items.forEachIndexed { index, blueprint ->
            // Center the 0-th sector at exactly -90 degrees (top).
            // Starting angle is -90 - (sweep / 2).
            val startAngle = -90f - (sweep / 2f) + (index * sweep)
            // With 4 items, sector 0 starts at -90 - 45 = -135° and centers at -90°, straight up.
            // Sector 1 starts at -45° and centers at 0°, to the right.
            val centerAngle = startAngle + (sweep / 2f)
            // hoveredIndex is -1 in the hub, so no sector matches there.
            val isHovered = index == hoveredIndex

            val sectorColor = if (isHovered) {
                Color(0xFF00ADB5).copy(alpha = 0.8f)
            } else {
                Color(0xFF3E4347).copy(alpha = 0.9f)
            }
            val labelColor = android.graphics.Color.WHITE

            // Filled wedge. The bounding square is 2 × pivotPx wide around rouletteCenter, so
            // every wedge has radius pivotPx. The hub drawn later covers its inner part.
            drawArc(
                color = sectorColor,
                startAngle = startAngle,
                sweepAngle = sweep,
                useCenter = true,
                topLeft = Offset(rouletteCenter.x - pivotPx, rouletteCenter.y - pivotPx),
                size = Size(pivotPx * 2, pivotPx * 2)
            )

            // Outline pass with the same geometry as the fill, giving thin separators between
            // wedges.
            drawArc(
                color = Color.White.copy(alpha = 0.3f),
                startAngle = startAngle,
                sweepAngle = sweep,
                useCenter = true,
                topLeft = Offset(rouletteCenter.x - pivotPx, rouletteCenter.y - pivotPx),
                size = Size(pivotPx * 2, pivotPx * 2),
                style = Stroke(width = 2f)
            )

            // Render logical mapping results on the sectors
            val labelRotation = Math.toRadians(centerAngle.toDouble())
            // Places labels midway across the visible ring. Example at density 2: pivot 200px and
            // hub 100px give a label radius of 150px.
            val labelRadiusPx = (pivotPx + deadZonePx) / 2f
            val labelX = rouletteCenter.x + (cos(labelRotation) * labelRadiusPx).toFloat()
            val labelY = rouletteCenter.y + (sin(labelRotation) * labelRadiusPx).toFloat()

            // Only the first 4 characters of the name fit. The +12f moves the baseline down so the
            // text sits roughly centered on the computed point.
            drawContext.canvas.nativeCanvas.drawText(
                blueprint.name.take(4),
                labelX, labelY + 12f,
                android.graphics.Paint().apply {
                    color = labelColor
                    textSize = 34f // Slightly larger mapping label
                    textAlign = android.graphics.Paint.Align.CENTER
                    isFakeBoldText = true
                }
            )
        }

        // --- Center Hub for Cancel ---
        drawCircle(
            color = Color.White.copy(alpha = 0.2f),
            radius = deadZonePx,
            center = rouletteCenter
        )
        // The hub's fill and outline both use radius deadZonePx. That is the same radius that
        // yields -1 from the hover test and from resolveRouletteSelection, so the drawn cancel
        // area matches the logical one.
        drawCircle(
            color = Color.White.copy(alpha = 0.2f),
            radius = deadZonePx,
            center = rouletteCenter,
            style = Stroke(width = 2f)
        )

        // Cancel label in the hub
        drawContext.canvas.nativeCanvas.drawText(
            cancelText,
            rouletteCenter.x,
            rouletteCenter.y + 10f,
            android.graphics.Paint().apply {
                color = android.graphics.Color.GRAY
                textSize = 28f
                textAlign = android.graphics.Paint.Align.CENTER
            }
        )
    }
}

@Composable
private fun JoystickHaloOverlay(
    haloStates: Map<String, JoystickHaloState>,
    keyCenters: Map<String, Offset>
) {
    // Skips creating the full-screen Box when no stick has a halo.
    if (haloStates.isEmpty()) return
    val localDensity = LocalDensity.current

    Box(modifier = Modifier.fillMaxSize()) {
        haloStates.forEach { (keyId, haloState) ->
            val center = keyCenters[keyId] ?: return@forEach
            // The halo's base size is 140dp scaled by the state. At scale 1.2 it becomes 168dp.
            val targetSize = 140.dp * haloState.scale

            // 🎯 [基盘绑定] 光影环实时跟随基盘位移
            Box(modifier = Modifier.fillMaxSize().graphicsLayer(clip = false)) {
                // Subtracting half the pixel size from the key center centers the image on the
                // key. The halo offsets then shift it off center.
                val targetSizePx = with(localDensity) { targetSize.toPx() }
                Image(
                    painter = painterResource(id = R.drawable.ic_game_joy_halo),
                    contentDescription = null,
                    modifier = Modifier
                        .size(targetSize)
                        .graphicsLayer(
                            alpha = haloState.opacity,
                            translationX = center.x - (targetSizePx / 2f) + haloState.haloOffsetX,
                            translationY = center.y - (targetSizePx / 2f) + haloState.haloOffsetY,
                            rotationZ = haloState.angle,
                            clip = false,
                        )
                )

                // The range ring is 1.3 times the halo size (182dp at scale 1) and 60% as opaque.
                // It shares the halo's center, offset and rotation.
                if (haloState.isMaxRange) {
                    val rangeTargetSize = targetSize * 1.3f
                    val rangeTargetSizePx = with(localDensity) { rangeTargetSize.toPx() }
                    Image(
                        painter = painterResource(id = R.drawable.ic_game_joy_range_halo),
                        contentDescription = null,
                        modifier = Modifier
                            .size(rangeTargetSize)
                            .graphicsLayer(
                                alpha = haloState.opacity * 0.6f,
                                translationX =
                                    center.x - (rangeTargetSizePx / 2f) + haloState.haloOffsetX,
                                translationY =
                                    center.y - (rangeTargetSizePx / 2f) + haloState.haloOffsetY,
                                rotationZ = haloState.angle,
                                clip = false,
                            )
                    )
                }
            }
        }
    }
}

/**
 * Entry point for the play and edit screens. It recomputes the viewport and layout whenever sizes,
 * insets, density or layout parameters change, and forwards every input event through
 * onInputEvent.
 */
@Composable
fun GameVirtualInputLayer(
    keys: List<VirtualKey>,
    layoutPlacements: Map<String, VirtualKeyPlacement>? = null,
    isEditable: Boolean = false,
    opacity: Float = 1f,
    isVibrationEnabled: Boolean,
    toggleHoldResetVersion: Long,
    releaseAllVersion: Long = 0L,
    rightJoystickSensitivity: Float = 100f,
    showMappingBadges: Boolean = false,
    enableInvisibleRightJoystickCapture: Boolean = true,
    onKeyUpdate: (VirtualKey) -> Unit = {},
    onSelectKey: (VirtualKey) -> Unit = {},
    onDragStart: () -> Unit = {},
    onDragEnd: () -> Unit = {},
    onDropToRoulette: (VirtualKey) -> Unit,
    activeRouletteCenter: Offset? = null,
    onInputEvent: (GameInputEvent) -> Unit,
    displayScale: Float = 1f,
    layoutWidthPx: Float = 0f,
    layoutHeightPx: Float = 0f,
    invalidAreaWidthPercent: Float = 0f,
    centerXOffsetPercent: Float = 0f,
    avoidVirtualKeyOverlaps: Boolean = false,
) {
    // 🩸 [State Centralization] Store all dynamic roulette offsets, joystick vectors
    // and halo states here.
    var leftStickValue by remember { mutableStateOf(Offset.Zero) }
    // Replaced as a whole with each resolution's state. It is never mutated in place, so Compose
    // sees every change.
    var rightStickRuntimeState by remember { mutableStateOf(RightStickRuntimeState()) }
    var activeRoulettes by remember { mutableStateOf<Map<String, Offset>>(emptyMap()) }
    // A snapshot map, so adding or removing one stick's halo recomposes the overlay without
    // copying the map.
    val haloStates = remember { mutableStateMapOf<String, JoystickHaloState>() }
    // inputScope is remembered only on onInputEvent and density. finishRoulette therefore reads
    // keys through this holder to see the latest list rather than the first one.
    val keysState = rememberUpdatedState(keys)
    val density = LocalDensity.current.density
    // Coroutines launched here are tied to this composable and are cancelled when it leaves
    // composition.
    val pulseScope = rememberCoroutineScope()

    // 🩸 [Safety Valve] Clear all active persistence (Roulette / Joystick / Halo) on forced trigger
    LaunchedEffect(releaseAllVersion) {
        // The default 0 means no release was requested, so the first composition does not wipe
        // state. Any other new value clears the roulettes, both sticks and all halos. No joystick
        // event is sent from here.
        if (releaseAllVersion != 0L) {
            activeRoulettes = emptyMap()
            leftStickValue = Offset.Zero
            rightStickRuntimeState = RightStickRuntimeState()
            haloStates.clear()
        }
    }

    // When invisible right-stick capture is disabled, drop its contribution and resend
    // the merged joystick state if required.
    LaunchedEffect(enableInvisibleRightJoystickCapture) {
        // Also runs on first composition if capture starts disabled. The resolution removes the
        // invisible layer's share of the right stick. It sends a merged move only when the
        // resolution says the effective stick changed.
        if (!enableInvisibleRightJoystickCapture) {
            val resolution = disableInvisibleRightStickCapture(rightStickRuntimeState)
            rightStickRuntimeState = resolution.state
            if (resolution.shouldDispatchMergedJoystick) {
                onInputEvent(
                    GameInputEvent.JoystickMove(
                        leftStickValue.x,
                        leftStickValue.y,
                        rightStickRuntimeState.stick.x,
                        rightStickRuntimeState.stick.y
                    )
                )
            }
        }
    }

    // Centralized joystick sync: ensuring both left and merged right stick values are in one packet
    val fireJoystickMove: () -> Unit = {
        onInputEvent(
            GameInputEvent.JoystickMove(
                leftStickValue.x,
                leftStickValue.y,
                rightStickRuntimeState.stick.x,
                rightStickRuntimeState.stick.y,
            )
        )
    }

    // Every right-stick path (visible stick, invisible layer, disabling capture) must go through a
    // resolution. This keeps the stored state and the dispatched packet consistent.
    fun applyRightStickResolution(resolution: RightStickRuntimeResolution) {
        rightStickRuntimeState = resolution.state
        if (resolution.shouldDispatchMergedJoystick) {
            fireJoystickMove()
        }
    }

    // --- Scope implementation to give children power to control global states ---
    val inputScope = remember(onInputEvent, density) {
        object : VirtualInputScope {
            override fun sendEvent(event: GameInputEvent) {
                onInputEvent(event)
            }

            /**
             * The left stick has a single source, so its value is stored and sent at once. The
             * right stick may be shared with the invisible layer, so it is marked as owned by the
             * visible joystick.
             */
            override fun updateJoystick(isLeftStick: Boolean, x: Float, y: Float) {
                if (isLeftStick) {
                    leftStickValue = Offset(x, y)
                    fireJoystickMove()
                } else {
                    applyRightStickResolution(
                        updateRightStickOwnerValue(
                            rightStickRuntimeState,
                            RightStickInputOwner.VisibleJoystick,
                            Offset(x, y),
                        )
                    )
                }
            }

            override fun beginJoystickInteraction(isLeftStick: Boolean) {
                // Only the right stick tracks who is interacting. Begin and end calls for the left
                // stick are ignored.
                if (isLeftStick) return
                applyRightStickResolution(
                    beginRightStickOwnerInteraction(
                        rightStickRuntimeState,
                        RightStickInputOwner.VisibleJoystick,
                    )
                )
            }

            override fun endJoystickInteraction(isLeftStick: Boolean) {
                if (isLeftStick) return
                applyRightStickResolution(
                    endRightStickOwnerInteraction(
                        rightStickRuntimeState,
                        RightStickInputOwner.VisibleJoystick,
                    )
                )
            }

            override fun updateHaloState(keyId: String, state: JoystickHaloState?) {
                // Passing null removes the key's halo, which hides it in JoystickHaloOverlay.
                if (state != null) haloStates[keyId] = state else haloStates.remove(keyId)
            }

            override fun updateRoulette(keyId: String, offset: Offset?) {
                // A new map is assigned, not mutated, so the state change triggers recomposition.
                // Removing an absent id leaves an equal map, which does not.
                activeRoulettes = if (offset == null) {
                    activeRoulettes - keyId
                } else {
                    activeRoulettes + (keyId to offset)
                }
            }

            /**
             * The offset is measured from the roulette hub, matching the localTouch stored through
             * updateRoulette.
             */
            override fun finishRoulette(keyId: String, offset: Offset) {
                // Keep selection math in sync with the on-screen hub before finish events bubble up.
                val key = keysState.value.find { it.id == keyId } ?: return
                val blueprint = key.mapping as? InputMapping.Roulette ?: return
                val index = resolveRouletteSelection(
                    offset = offset,
                    itemCount = blueprint.items.size,
                    density = density,
                )
                // A release inside the hub (-1) cancels silently. A missing key or a non-roulette
                // mapping also returns before any event is sent.
                if (index < 0) return
                val mapping = blueprint.items[index].mapping
                pulseScope.launch { finishRouletteSelection(mapping, onInputEvent) }
            }
        }
    }
    // Inside this block, density is the Density object and shadows the Float density captured by
    // inputScope.
    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        val density = LocalDensity.current
        val layoutDirection = LocalLayoutDirection.current
        val parentWidthPx = with(density) { maxWidth.toPx() }
        val parentHeightPx = with(density) { maxHeight.toPx() }
        // Start and end insets are resolved with the layout direction, so in right-to-left layouts
        // the left and right values swap.
        val safeInsetPadding = WindowInsets.safeDrawing.asPaddingValues()
        val safeLeftPx = with(density) {
            safeInsetPadding.calculateStartPadding(layoutDirection).toPx()
        }
        val safeTopPx = with(density) { safeInsetPadding.calculateTopPadding().toPx() }
        val safeRightPx = with(density) {
            safeInsetPadding.calculateEndPadding(layoutDirection).toPx()
        }
        val safeBottomPx = with(density) { safeInsetPadding.calculateBottomPadding().toPx() }
        // Rebuilt only when one of the listed sizes, insets or layout parameters changes. This
        // keeps layoutMetrics from recomputing on every recomposition.
        val viewport = remember(
            parentWidthPx,
            parentHeightPx,
            safeLeftPx,
            safeTopPx,
            safeRightPx,
            safeBottomPx,
            density.density,
            layoutWidthPx,
            layoutHeightPx,
            invalidAreaWidthPercent,
            centerXOffsetPercent
        ) {
            VirtualKeyViewport(
                widthPx = parentWidthPx,
                heightPx = parentHeightPx,
                insetLeftPx = safeLeftPx,
                insetTopPx = safeTopPx,
                insetRightPx = safeRightPx,
                insetBottomPx = safeBottomPx,
                edgePaddingPx = VirtualKeyLayoutCalculator.edgePaddingPx(density.density),
                layoutWidthPx = layoutWidthPx,
                layoutHeightPx = layoutHeightPx,
                invalidAreaWidthPercent = invalidAreaWidthPercent,
                centerXOffsetPercent = centerXOffsetPercent
            )
        }
        // Placements supplied by the caller are used as given and bypass the calculator entirely.
        val layoutMetrics = layoutPlacements ?: remember(
            keys,
            viewport,
            density.density,
            displayScale,
            avoidVirtualKeyOverlaps,
        ) {
            VirtualKeyLayoutCalculator.resolveLayout(
                keys = keys,
                viewport = viewport,
                density = density.density,
                displayScale = displayScale,
                avoidOverlaps = avoidVirtualKeyOverlaps,
            )
        }
        // While a roulette is being edited (activeRouletteCenter set), roulette keys are left out
        // of the rendered keys. activeRoulettes below still looks them up in the full list.
        val runtimeKeys = remember(keys, activeRouletteCenter) {
            if (activeRouletteCenter != null) {
                keys.filter { it.mapping !is InputMapping.Roulette }
            } else {
                keys
            }
        }
        // Pixel centers shared by the halo and roulette overlays, so both draw exactly over each
        // key's placement.
        val keyCenters = remember(layoutMetrics) {
            layoutMetrics.mapValues { (_, placement) ->
                Offset(placement.center.xPx, placement.center.yPx)
            }
        }

        // Only in play mode with capture enabled. Because it is composed before the keys, it sits
        // beneath them and only gets touches the keys above it do not claim.
        if (!isEditable && enableInvisibleRightJoystickCapture) {
            InvisibleJoystickLayer(
                sensitivity = rightJoystickSensitivity,
                onInteractionStart = {
                    applyRightStickResolution(
                        beginRightStickOwnerInteraction(
                            rightStickRuntimeState,
                            RightStickInputOwner.InvisibleLayer,
                        )
                    )
                },
                onInteractionEnd = {
                    applyRightStickResolution(
                        endRightStickOwnerInteraction(
                            rightStickRuntimeState,
                            RightStickInputOwner.InvisibleLayer,
                        )
                    )
                },
                onStickMoved = { x, y ->
                    applyRightStickResolution(
                        updateRightStickOwnerValue(
                            rightStickRuntimeState,
                            RightStickInputOwner.InvisibleLayer,
                            Offset(x, y),
                        )
                    )
                },
            )
        }

        runtimeKeys.forEach { key ->
            androidx.compose.runtime.key(key.id) {
                VirtualKeyWrapper(
                    scope = inputScope,
                    key = key,
                    viewport = viewport,
                    isEditable = isEditable,
                    isVibrationEnabled = isVibrationEnabled,
                    toggleHoldResetVersion = toggleHoldResetVersion,
                    opacity = opacity,
                    onSelectKey = onSelectKey,
                    onKeyUpdate = onKeyUpdate,
                    onDragStart = onDragStart,
                    onDragEnd = onDragEnd,
                    activeRouletteCenter = activeRouletteCenter,
                    onDropToRoulette = onDropToRoulette,
                    showMappingBadge = showMappingBadges,
                    displayScale = displayScale,
                    placement = layoutMetrics[key.id],
                )
            }
        }

        // Composed after the keys so halos draw above them.
        JoystickHaloOverlay(haloStates, keyCenters)

        // Roulettes are composed last, above everything else. localTouch is relative to the key
        // center, so center + localTouch is the absolute touch point the overlay tests.
        activeRoulettes.forEach { (keyId, localTouch) ->
            val key = keys.find { it.id == keyId } ?: return@forEach
            val blueprint = key.mapping as? InputMapping.Roulette ?: return@forEach
            // The fallback applies when a key has no placement. Example: transform.x 0.5 on a
            // 2000px-wide parent puts the center at x = 1000.
            val center = keyCenters[key.id] ?: Offset(
                x = key.transform.x * parentWidthPx,
                y = key.transform.y * parentHeightPx,
            )
            InteractiveRouletteOverlay(blueprint.items, center, center + localTouch)
        }
    }
}

/**
 * The offset is relative to the hub center, hence Offset.Zero as the center below. The result is
 * -1 for zero items or for a touch within 50dp. Otherwise it is the sector index the overlay
 * highlights.
 */
fun resolveRouletteSelection(
    offset: Offset,
    itemCount: Int,
    density: Float,
): Int {
    if (itemCount <= 0) return -1
    // Converts 50dp to pixels, the same size as the overlay's hub. Example: at density 2.75 the
    // dead zone is 137.5px.
    val deadZonePx = density * 50f
    if (offset.getDistance() < deadZonePx) return -1
    return calculateDynamicSectorIndex(offset, Offset.Zero, itemCount)
}
