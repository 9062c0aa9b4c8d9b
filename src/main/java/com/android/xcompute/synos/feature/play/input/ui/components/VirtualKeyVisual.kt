/*
 * Turns engine KeyVisuals into Compose key UI. VirtualKeyVisual picks JoystickUI or DPadUI by key
 * type and sends every other type to StandardButtonVisual, which chooses a text or icon button
 * from the style. Private helpers map NativeIcon values to drawables, and a public extension maps
 * ShapeType values to design-system shapes.
 */
package com.android.xcompute.synos.feature.play.input.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource

import com.android.xcompute.synos.core.designsystem.components.button.GameButtonShape
import com.android.xcompute.synos.core.designsystem.components.button.GameIconButton
import com.android.xcompute.synos.core.designsystem.components.button.GameTextButton
import com.android.xcompute.synos.core.model.input.KeyStyle
import com.android.xcompute.synos.core.model.input.KeyVisuals
import com.android.xcompute.synos.core.model.input.NativeIcon
import com.android.xcompute.synos.core.model.input.ShapeType
import com.android.xcompute.synos.core.model.input.VirtualKeyType
import com.limelight.R

/**
 * Adapter between the engine's [KeyVisuals] and the visual key UI.
 */
@Composable
fun VirtualKeyVisual(
    visuals: KeyVisuals,
    modifier: Modifier = Modifier,
    opacity: Float = 1f,
    scale: Float = 1f,
    isPressed: Boolean = false
) {
    // Joystick and Dpad keys get only scale and opacity; modifier and isPressed are not passed to
    // them.
    when (visuals.type) {
        VirtualKeyType.Joystick -> {
            JoystickUI(scale = scale, opacity = opacity)
        }
        VirtualKeyType.Dpad -> {
            DPadUI(scale = scale, opacity = opacity)
        }
        else -> {
            // Every other key type lands here with all five arguments.
            StandardButtonVisual(
                visuals = visuals,
                modifier = modifier,
                opacity = opacity,
                scale = scale,
                isPressed = isPressed
            )
        }
    }
}

@Composable
private fun StandardButtonVisual(
    visuals: KeyVisuals,
    modifier: Modifier,
    opacity: Float,
    scale: Float,
    isPressed: Boolean,
) {
    // A key with no style renders nothing.
    val style = visuals.style ?: return

    when (style) {
        is KeyStyle.TextButton -> {
            GameTextButton(
                text = style.label,
                shape = style.shape.toDesignSystemShape(),
                isPressed = isPressed,
                rotation = style.rotation,
                scale = scale,
                opacity = opacity,
                modifier = modifier,
            )
        }
        is KeyStyle.IconButton -> {
            // The NativeIcon is mapped to a drawable id and loaded as a Painter during
            // composition; showBackground exists only for icon styles.
            GameIconButton(
                icon = painterResource(style.icon.toResId()),
                shape = style.shape.toDesignSystemShape(),
                isPressed = isPressed,
                rotation = style.rotation,
                scale = scale,
                opacity = opacity,
                showBackground = style.showBackground,
                modifier = modifier,
            )
        }
    }
}

/**
 * Six NativeIcon values have dedicated drawables; any other value shows the shared fallback
 * drawable.
 */
private fun NativeIcon.toResId(): Int {
    return when (this) {
        NativeIcon.MOUSE_LEFT_CLICK -> R.drawable.ic_left_click
        NativeIcon.MOUSE_RIGHT_CLICK -> R.drawable.ic_right_click
        NativeIcon.GAMEPAD_SELECT -> R.drawable.ic_game_view
        NativeIcon.GAMEPAD_START -> R.drawable.ic_game_menu
        NativeIcon.GAMEPAD_LS -> R.drawable.ic_gamepad_ls
        NativeIcon.GAMEPAD_RS -> R.drawable.ic_gamepad_rs
        else -> R.drawable.ic_mouse_disable_mode_unsel // Fallback
    }
}

/**
 * The when has no else branch, so it must list every ShapeType, and adding a value requires a
 * branch here; each maps to the GameButtonShape of the same name.
 */
fun ShapeType.toDesignSystemShape(): GameButtonShape {
    return when (this) {
        ShapeType.Circle -> GameButtonShape.Circle
        ShapeType.RoundRect -> GameButtonShape.RoundRect
        ShapeType.TopStartRect -> GameButtonShape.TopStartRect
        ShapeType.TopEndRect -> GameButtonShape.TopEndRect
    }
}
