/*
 * Defines the fixed presets that an on-screen control editor offers: mouse, keyboard and
 * controller key blueprints, plus the tab lists that pick which palette state is shown. Each
 * blueprint pairs an English display name with an input mapping and visuals. That English name
 * also serves as the lookup key for resolveEditorDisplayLabel, which turns a known name into a
 * string resource. localizedEditorBlueprint applies that lookup to a blueprint's name and keeps
 * its mapping and visuals. The keyboard is described as rows of label, code and optional float
 * values rather than as blueprints, and every list is a read-only top-level value built once.
 */
package com.android.xcompute.synos.feature.play.editor.logic

import android.content.Context
import com.android.xcompute.synos.core.model.input.InputMapping
import com.android.xcompute.synos.core.model.input.KeyBlueprint
import com.android.xcompute.synos.core.model.input.KeyStyle
import com.android.xcompute.synos.core.model.input.KeyVisuals
import com.android.xcompute.synos.core.model.input.NativeIcon
import com.android.xcompute.synos.core.model.input.ShapeType
import com.android.xcompute.synos.core.model.input.VirtualKeyType
import com.android.xcompute.synos.feature.play.editor.model.EditorTab
import com.android.xcompute.synos.feature.play.editor.model.KeyPaletteState
import com.limelight.R

/**
 * Mouse palette with a movement stick. The first five entries match basicMouseBlueprints, and
 * Joystick adds a Directional mapping built from the codes keyboardRows gives to w, a, s and d, in
 * that order. Middle Click sets no style, so it falls back to whatever default KeyVisuals
 * declares, while the left and right clicks get icon styles.
 */
val fullMouseBluePrints = listOf(
    KeyBlueprint(
        name = "Left Click",
        mapping = InputMapping.Mouse(0),
        visuals = KeyVisuals(
            type = VirtualKeyType.Button,
            style = KeyStyle.IconButton(NativeIcon.MOUSE_LEFT_CLICK)
        )
    ),
    KeyBlueprint(
        name = "Middle Click",
        mapping = InputMapping.Mouse(1),
        visuals = KeyVisuals(type = VirtualKeyType.Button)
    ),
    KeyBlueprint(
        name = "Right Click",
        mapping = InputMapping.Mouse(2),
        visuals = KeyVisuals(
            type = VirtualKeyType.Button,
            style = KeyStyle.IconButton(NativeIcon.MOUSE_RIGHT_CLICK)
        )
    ),
    KeyBlueprint(
        name = "Scroll Up",
        mapping = InputMapping.Scroll(1),
        visuals = KeyVisuals(type = VirtualKeyType.Scroll)
    ),
    KeyBlueprint(
        name = "Scroll Down",
        mapping = InputMapping.Scroll(-1),
        visuals = KeyVisuals(type = VirtualKeyType.Scroll)
    ),
    KeyBlueprint(
        name = "Joystick",
        mapping = InputMapping.Directional(51, 29, 47, 32),
        visuals = KeyVisuals(type = VirtualKeyType.Joystick)
    )
)

/**
 * The same five mouse entries as the start of fullMouseBluePrints, written with positional
 * arguments and without the Joystick. Scroll(1) and Scroll(-1) set the direction by sign. The
 * names must stay spelled exactly like the cases in resolveEditorDisplayLabel, or they will show
 * untranslated.
 */
val basicMouseBlueprints = listOf(
    KeyBlueprint("Left Click", InputMapping.Mouse(0), KeyVisuals(type = VirtualKeyType.Button, style = KeyStyle.IconButton(NativeIcon.MOUSE_LEFT_CLICK))),
    KeyBlueprint("Middle Click", InputMapping.Mouse(1), KeyVisuals(type = VirtualKeyType.Button)),
    KeyBlueprint("Right Click", InputMapping.Mouse(2), KeyVisuals(type = VirtualKeyType.Button, style = KeyStyle.IconButton(NativeIcon.MOUSE_RIGHT_CLICK))),
    KeyBlueprint("Scroll Up", InputMapping.Scroll(1), KeyVisuals(type = VirtualKeyType.Scroll)),
    KeyBlueprint("Scroll Down", InputMapping.Scroll(-1), KeyVisuals(type = VirtualKeyType.Scroll))
)

/**
 * Keyboard layout as six rows of KeyDef(label, code, optional float), where the float is set on
 * wide keys such as Back (2f), Enter (2.2f) and Space (5f). The last three or four entries of the
 * first five rows form a numeric keypad block with their own codes, so labels are not unique. For
 * example, "-" is 69 and 156, "/" is 76 and 154, "7" is 14 and 151, and the two Shift keys are 59
 * and 60. A lookup by label therefore cannot tell these apart; only the keypad Enter has a
 * distinct label, "Ent".
 */
val keyboardRows = listOf(
    listOf(KeyDef("Esc", 111, 1.2f), KeyDef("F1", 131), KeyDef("F2", 132), KeyDef("F3", 133), KeyDef("F4", 134), KeyDef("F5", 135), KeyDef("F6", 136), KeyDef("F7", 137), KeyDef("F8", 138), KeyDef("F9", 139), KeyDef("F10", 140), KeyDef("F11", 141), KeyDef("F12", 142),KeyDef("/", 154),KeyDef("*", 155),KeyDef("-", 156),KeyDef("+", 157)),
    listOf(KeyDef("~", 68), KeyDef("1", 8), KeyDef("2", 9), KeyDef("3", 10), KeyDef("4", 11), KeyDef("5", 12), KeyDef("6", 13), KeyDef("7", 14), KeyDef("8", 15), KeyDef("9", 16), KeyDef("0", 7), KeyDef("-", 69), KeyDef("=", 70), KeyDef("Back", 67, 2f),KeyDef("7", 151),KeyDef("8", 152),KeyDef("9", 153)),
    listOf(KeyDef("Tab", 61, 1.5f), KeyDef("q", 45), KeyDef("w", 51), KeyDef("e", 33), KeyDef("r", 46), KeyDef("t", 48), KeyDef("y", 53), KeyDef("u", 49), KeyDef("i", 37), KeyDef("o", 43), KeyDef("p", 44), KeyDef("[", 71), KeyDef("]", 72), KeyDef("\\", 73),KeyDef("4", 148),KeyDef("5", 149),KeyDef("6", 150)),
    listOf(KeyDef("Caps", 115, 1.8f), KeyDef("a", 29), KeyDef("s", 47), KeyDef("d", 32), KeyDef("f", 34), KeyDef("g", 35), KeyDef("h", 36), KeyDef("j", 38), KeyDef("k", 39), KeyDef("l", 40), KeyDef(";", 74), KeyDef("'", 75), KeyDef("Enter", 66, 2.2f),KeyDef("1", 145),KeyDef("2", 146),KeyDef("3", 147)),
    listOf(KeyDef("Shift", 59, 2.3f), KeyDef("z", 54), KeyDef("x", 52), KeyDef("c", 31), KeyDef("v", 50), KeyDef("b", 30), KeyDef("n", 42), KeyDef("m", 41), KeyDef(",", 55), KeyDef(".", 56), KeyDef("/", 76), KeyDef("Shift", 60, 2.3f),KeyDef("0", 144, 1f),KeyDef(".", 158),KeyDef("Ent", 160)),
    listOf(KeyDef("Ctrl", 113, 1.2f), KeyDef("Alt", 57, 1.2f), KeyDef("Space", 62, 5f), KeyDef("←", 21), KeyDef("↑", 19), KeyDef("↓", 20), KeyDef("→", 22),KeyDef("PrtSc", 120),KeyDef("Ins", 124),KeyDef("Home", 122),KeyDef("Del", 112),KeyDef("End", 123),KeyDef("PgUp", 92),KeyDef("PgDn", 93))
)

/**
 * Full controller palette: face, shoulder, menu and stick-click buttons as Keyboard mappings. It
 * adds a D-Pad whose codes are the ones keyboardRows gives to ↑, ←, ↓ and →, and two
 * AnalogJoystick entries told apart by the boolean, true for L-Stick and false for R-Stick. The
 * left bumper and trigger use 45° and the right ones 315°, which is −45°, so each pair mirrors the
 * other.
 */
val controllerMainPalette = listOf(
    KeyBlueprint("A", InputMapping.Keyboard(96), KeyVisuals(type = VirtualKeyType.Button)),
    KeyBlueprint("B", InputMapping.Keyboard(97), KeyVisuals(type = VirtualKeyType.Button)),
    KeyBlueprint("X", InputMapping.Keyboard(99), KeyVisuals(type = VirtualKeyType.Button)),
    KeyBlueprint("Y", InputMapping.Keyboard(100), KeyVisuals(type = VirtualKeyType.Button)),
    // Bumpers and triggers use a slanted RoundRect shape
    KeyBlueprint("LB", InputMapping.Keyboard(102), KeyVisuals(type = VirtualKeyType.Button, style = KeyStyle.TextButton(shape = ShapeType.RoundRect, rotation = 45f))),
    KeyBlueprint("RB", InputMapping.Keyboard(103), KeyVisuals(type = VirtualKeyType.Button, style = KeyStyle.TextButton(shape = ShapeType.RoundRect, rotation = 315f))),
    KeyBlueprint("LT", InputMapping.Keyboard(104), KeyVisuals(type = VirtualKeyType.Button, style = KeyStyle.TextButton(shape = ShapeType.RoundRect, rotation = 45f))),
    KeyBlueprint("RT", InputMapping.Keyboard(105), KeyVisuals(type = VirtualKeyType.Button, style = KeyStyle.TextButton(shape = ShapeType.RoundRect, rotation = 315f))),
    KeyBlueprint("Select", InputMapping.Keyboard(109), KeyVisuals(type = VirtualKeyType.Button)),
    KeyBlueprint("Touchpad", InputMapping.Keyboard(217), KeyVisuals(type = VirtualKeyType.Button)),
    KeyBlueprint("Start", InputMapping.Keyboard(108), KeyVisuals(type = VirtualKeyType.Button)),
    KeyBlueprint("LS", InputMapping.Keyboard(106), KeyVisuals(type = VirtualKeyType.Button)),
    KeyBlueprint("RS", InputMapping.Keyboard(107), KeyVisuals(type = VirtualKeyType.Button)),
    KeyBlueprint("D-Pad", InputMapping.Dpad(19, 21, 20, 22), KeyVisuals(type = VirtualKeyType.Dpad)),
    KeyBlueprint("L-Stick", InputMapping.AnalogJoystick(true), KeyVisuals(type = VirtualKeyType.Joystick)),
    KeyBlueprint("R-Stick", InputMapping.AnalogJoystick(false), KeyVisuals(type = VirtualKeyType.Joystick))
)


/**
 * Buttons-only subset of controllerMainPalette: the same 13 names and codes in the same order, but
 * every entry uses plain Button visuals, so the slanted bumper and trigger styles are absent. The
 * D-Pad and both sticks are left out. The two lists are separate, so changing a code in one leaves
 * the other as it was.
 */
val controllerButtonPalette = listOf(
    KeyBlueprint("A", InputMapping.Keyboard(96), KeyVisuals(type = VirtualKeyType.Button)),
    KeyBlueprint("B", InputMapping.Keyboard(97), KeyVisuals(type = VirtualKeyType.Button)),
    KeyBlueprint("X", InputMapping.Keyboard(99), KeyVisuals(type = VirtualKeyType.Button)),
    KeyBlueprint("Y", InputMapping.Keyboard(100), KeyVisuals(type = VirtualKeyType.Button)),
    KeyBlueprint("LB", InputMapping.Keyboard(102), KeyVisuals(type = VirtualKeyType.Button)),
    KeyBlueprint("RB", InputMapping.Keyboard(103), KeyVisuals(type = VirtualKeyType.Button)),
    KeyBlueprint("LT", InputMapping.Keyboard(104), KeyVisuals(type = VirtualKeyType.Button)),
    KeyBlueprint("RT", InputMapping.Keyboard(105), KeyVisuals(type = VirtualKeyType.Button)),
    KeyBlueprint("Select", InputMapping.Keyboard(109), KeyVisuals(type = VirtualKeyType.Button)),
    KeyBlueprint("Touchpad", InputMapping.Keyboard(217), KeyVisuals(type = VirtualKeyType.Button)),
    KeyBlueprint("Start", InputMapping.Keyboard(108), KeyVisuals(type = VirtualKeyType.Button)),
    KeyBlueprint("LS", InputMapping.Keyboard(106), KeyVisuals(type = VirtualKeyType.Button)),
    KeyBlueprint("RS", InputMapping.Keyboard(107), KeyVisuals(type = VirtualKeyType.Button))
)

/**
 * Tabs for keyboard-and-mouse layouts. Each pairs a string resource title with the KeyPaletteState
 * it targets, listed as mouse, keyboard, combo, roulette.
 */
val keyboardTabs = listOf(
    EditorTab(titleResId = R.string.game_editor_tab_mouse, targetPalette = KeyPaletteState.MouseOr),
    EditorTab(titleResId = R.string.game_editor_tab_keyboard, targetPalette = KeyPaletteState.KeyBoard),
    EditorTab(titleResId = R.string.game_editor_tab_combo, targetPalette = KeyPaletteState.Combo),
    EditorTab(titleResId = R.string.game_editor_tab_roulette, targetPalette = KeyPaletteState.Roulette)
)

/**
 * Controller layouts get a single tab that targets KeyPaletteState.Controller.
 */
val controllerTabs = listOf(
    EditorTab(titleResId = R.string.game_editor_tab_controller, targetPalette = KeyPaletteState.Controller)
)

/**
 * Maps an English preset label to its localized string; unknown labels are returned unchanged.
 */
fun resolveEditorDisplayLabel(context: Context, label: String): String = with(context) {
    // Matching is exact and case-sensitive on the English preset names. Labels with no case fall
    // to else and come back as written: letters, digits, symbols, Esc, F-keys, Home, the arrows,
    // A/B/X/Y, the bumpers, the triggers, LS and RS. Both Shift keys resolve to the same string,
    // and "Ent" gets the keypad Enter string apart from "Enter".
    when (label) {
        "Left Click" -> getString(R.string.game_editor_mouse_left_click)
        "Middle Click" -> getString(R.string.game_editor_mouse_middle_click)
        "Right Click" -> getString(R.string.game_editor_mouse_right_click)
        "Scroll Up" -> getString(R.string.game_editor_mouse_scroll_up)
        "Scroll Down" -> getString(R.string.game_editor_mouse_scroll_down)
        "Joystick" -> getString(R.string.game_editor_mouse_joystick)
        "Back" -> getString(R.string.game_editor_key_back)
        "Tab" -> getString(R.string.game_editor_key_tab)
        "Caps" -> getString(R.string.game_editor_key_caps)
        "Enter" -> getString(R.string.game_editor_key_enter)
        "Shift" -> getString(R.string.game_editor_key_shift)
        "Ctrl" -> getString(R.string.game_editor_key_ctrl)
        "Alt" -> getString(R.string.game_editor_key_alt)
        "Space" -> getString(R.string.game_editor_key_space)
        "Ent" -> getString(R.string.game_editor_key_numpad_enter)
        "PrtSc" -> getString(R.string.game_editor_key_print_screen)
        "Ins" -> getString(R.string.game_editor_key_insert)
        "Del" -> getString(R.string.game_editor_key_delete)
        "End" -> getString(R.string.game_editor_key_end)
        "PgUp" -> getString(R.string.game_editor_key_page_up)
        "PgDn" -> getString(R.string.game_editor_key_page_down)
        "Select" -> getString(R.string.game_editor_controller_select)
        "Start" -> getString(R.string.game_editor_controller_start)
        "D-Pad" -> getString(R.string.game_editor_controller_dpad)
        "L-Stick" -> getString(R.string.game_editor_controller_left_stick)
        "R-Stick" -> getString(R.string.game_editor_controller_right_stick)
        "Touchpad" -> getString(R.string.game_editor_controller_touchpad)
        else -> label
    }
}

/**
 * Returns a copy with only the name replaced, so the mapping and visuals are kept. Because the
 * lookup is keyed on the English name, this is meant for preset blueprints. A name already
 * translated into another language matches no case and comes back unchanged.
 */
fun localizedEditorBlueprint(
    context: Context,
    blueprint: KeyBlueprint
): KeyBlueprint = blueprint.copy(name = resolveEditorDisplayLabel(context, blueprint.name))
