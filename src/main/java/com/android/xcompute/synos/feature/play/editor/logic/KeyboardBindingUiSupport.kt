/*
 * Builds the list of keys offered in the keyboard binding picker and turns a chosen key code into
 * virtual-key data. The option list is computed once from keyboardRows plus a few modifier keys,
 * deduplicated by key code and indexed by code for lookup. createKeyboardKeyBlueprint and
 * applyKeyboardBinding both pass an option through withKeyboardBindingLabel and toBindingDisplay,
 * so the mapping, the button text and the stored binding display carry the same code and label.
 * The remaining factories build default keys centred at (0.5, 0.5) for keyboard, mouse, scroll and
 * arrow-pad input.
 */
package com.android.xcompute.synos.feature.play.editor.logic

import com.android.xcompute.synos.core.model.input.InputMapping
import com.android.xcompute.synos.core.model.input.KeyBlueprint
import com.android.xcompute.synos.core.model.input.KeyStyle
import com.android.xcompute.synos.core.model.input.KeyTransform
import com.android.xcompute.synos.core.model.input.KeyVisuals
import com.android.xcompute.synos.core.model.input.KeyboardBindingSpec
import com.android.xcompute.synos.core.model.input.NativeIcon
import com.android.xcompute.synos.core.model.input.ShapeType
import com.android.xcompute.synos.core.model.input.VirtualKey
import com.android.xcompute.synos.core.model.input.VirtualKeyBindingDisplay
import com.android.xcompute.synos.core.model.input.VirtualKeyType
import java.util.Locale

/**
 * Built once when this file's top-level values are initialised. Row keys are added first, and
 * distinctBy keeps the first entry per code, so if a code repeats, the row label wins over the
 * extra labels added below.
 */
private val keyboardBindingOptions: List<KeyboardBindingOption> =
    buildList {
        // Single letters are upper-cased here, so a row label "q" becomes "Q"; other labels pass
        // through unchanged.
        keyboardRows.flatten().forEach { keyDef ->
            add(KeyboardBindingOption(keyDef.code, normalizeKeyboardBindingLabel(keyDef.label)))
        }
        add(KeyboardBindingOption(114, "Ctrl"))
        add(KeyboardBindingOption(58, "Alt"))
        // Two codes both get the label "Win"; both are kept, because deduplication is by code, not
        // by label.
        add(KeyboardBindingOption(117, "Win"))
        add(KeyboardBindingOption(118, "Win"))
    }.distinctBy { it.keyCode }

/**
 * Codes are unique after distinctBy, so each code maps to exactly one option.
 */
private val keyboardBindingOptionsByCode = keyboardBindingOptions.associateBy { it.keyCode }

fun keyboardBindingPickerOptions(): List<KeyboardBindingOption> = keyboardBindingOptions

/**
 * Returns null for codes not in the picker list, and callers then supply their own label.
 */
fun keyboardBindingOptionForKeyCode(keyCode: Int): KeyboardBindingOption? =
    keyboardBindingOptionsByCode[keyCode]

fun createKeyboardKeyBlueprint(
    keyCode: Int,
    fallbackLabel: String?
): KeyBlueprint {
    // Unknown codes still get a blueprint: the label comes from fallbackLabel or, when that is
    // null, the code as text, so 999 gives "999"; a single letter such as "k" becomes "K".
    val option = keyboardBindingOptionForKeyCode(keyCode)
        ?: KeyboardBindingOption(
            keyCode = keyCode,
            displayLabel = normalizeKeyboardBindingLabel(fallbackLabel ?: keyCode.toString())
        )

    // Visuals start with no style, so withKeyboardBindingLabel picks the shape from the label
    // length: "A" gets a circle and "Space" a rounded rectangle.
    return KeyBlueprint(
        name = option.displayLabel,
        mapping = InputMapping.Keyboard(option.keyCode),
        visuals = KeyVisuals(type = VirtualKeyType.Button)
            .withKeyboardBindingLabel(option.displayLabel),
        bindingDisplay = option.toBindingDisplay()
    )
}

/**
 * Maps to Keyboard(0) and shows the label as button text on a circle; here the shape is fixed
 * rather than chosen by label length.
 */
fun createDefaultKeyboardVirtualKey(displayLabel: String): VirtualKey = VirtualKey(
    name = displayLabel,
    mapping = InputMapping.Keyboard(0),
    visuals = KeyVisuals(
        type = VirtualKeyType.Button,
        style = KeyStyle.TextButton(
            label = displayLabel,
            shape = ShapeType.Circle
        )
    ),
    transform = KeyTransform(
        x = 0.5f,
        y = 0.5f
    )
)

/**
 * visible = false turns off the icon background, leaving only the icon; the right-click key below
 * differs only in its button index and icon.
 */
fun createDefaultLeftMouseVirtualKey(displayName: String): VirtualKey =
    createCenteredIconVirtualKey(
        label = displayName,
        mapping = InputMapping.Mouse(0),
        type = VirtualKeyType.Button,
        icon = NativeIcon.MOUSE_LEFT_CLICK,
        visible = false
    )

fun createDefaultRightMouseVirtualKey(displayName: String): VirtualKey =
    createCenteredIconVirtualKey(
        label = displayName,
        mapping = InputMapping.Mouse(2),
        type = VirtualKeyType.Button,
        icon = NativeIcon.MOUSE_RIGHT_CLICK,
        visible = false
    )

/**
 * Scroll keys use a delta of +1 for up and -1 for down and show an arrow glyph;
 * supportsKeyboardBindingConfig returns false for them.
 */
fun createDefaultScrollUpVirtualKey(displayName: String): VirtualKey =
    createCenteredTextVirtualKey(
        label = displayName,
        mapping = InputMapping.Scroll(delta = 1),
        type = VirtualKeyType.Scroll,
        text = "↑"
    )

fun createDefaultScrollDownVirtualKey(displayName: String): VirtualKey =
    createCenteredTextVirtualKey(
        label = displayName,
        mapping = InputMapping.Scroll(delta = -1),
        type = VirtualKeyType.Scroll,
        text = "↓"
    )

/**
 * A single Dpad mapping holds one code per direction, and its bindingDisplay carries only a
 * description string; supportsKeyboardBindingConfig returns false for this key.
 */
fun createDefaultKeyboardArrowDpadVirtualKey(displayName: String): VirtualKey =
    VirtualKey(
        name = displayName,
        mapping = InputMapping.Dpad(
            up = 19,
            left = 21,
            down = 20,
            right = 22
        ),
        visuals = KeyVisuals(type = VirtualKeyType.Dpad),
        transform = centeredKeyTransform(),
        bindingDisplay = VirtualKeyBindingDisplay(description = "keyboard_arrow_dpad")
    )

/**
 * True for keyboard, mouse and combo mappings; any other mapping, such as Scroll or Dpad, gives
 * false.
 */
fun VirtualKey.supportsKeyboardBindingConfig(): Boolean = when (mapping) {
    is InputMapping.Keyboard,
    is InputMapping.Mouse,
    is InputMapping.Combo -> true
    else -> false
}

/**
 * copy keeps the transform and all other fields, but replaces the existing mapping, including a
 * Mouse or Combo one, with a single Keyboard mapping.
 */
fun VirtualKey.applyKeyboardBinding(option: KeyboardBindingOption): VirtualKey = copy(
    name = option.displayLabel,
    mapping = InputMapping.Keyboard(option.keyCode),
    visuals = visuals.withKeyboardBindingLabel(option.displayLabel),
    bindingDisplay = option.toBindingDisplay()
)

/**
 * The label is stored twice, inside the keyboard spec and at the top level, both taken from the
 * same option.
 */
private fun KeyboardBindingOption.toBindingDisplay(): VirtualKeyBindingDisplay =
    VirtualKeyBindingDisplay(
        keyboardBinding = KeyboardBindingSpec(
            androidKeyCode = keyCode,
            displayLabel = displayLabel
        ),
        displayLabel = displayLabel
    )

private fun createCenteredTextVirtualKey(
    label: String,
    mapping: InputMapping,
    type: VirtualKeyType,
    text: String,
    shape: ShapeType = ShapeType.Circle
): VirtualKey = VirtualKey(
    name = label,
    mapping = mapping,
    visuals = KeyVisuals(
        type = type,
        style = KeyStyle.TextButton(
            label = text,
            shape = shape
        )
    ),
    transform = centeredKeyTransform()
)

private fun createCenteredIconVirtualKey(
    label: String,
    mapping: InputMapping,
    type: VirtualKeyType,
    icon: NativeIcon,
    shape: ShapeType = ShapeType.Circle,
    visible: Boolean = true
): VirtualKey = VirtualKey(
    name = label,
    mapping = mapping,
    visuals = KeyVisuals(
        type = type,
        style = KeyStyle.IconButton(
            icon = icon,
            shape = shape,
            showBackground = visible
        )
    ),
    transform = centeredKeyTransform()
)

private fun centeredKeyTransform(): KeyTransform =
    KeyTransform(x = 0.5f, y = 0.5f)

/**
 * Forces the type to Button, since a key that gets a keyboard binding may have had another type
 * before.
 */
private fun KeyVisuals.withKeyboardBindingLabel(label: String): KeyVisuals {
    // An existing text style only gets the new label; an icon style becomes a text style that
    // keeps its shape and rotation, which drops the icon and its background flag.
    val updatedStyle = when (val currentStyle = style) {
        // When there is no style yet, labels longer than two characters get a rounded rectangle.
        null -> KeyStyle.TextButton(
            label = label,
            shape = defaultKeyboardBindingShape(label)
        )

        is KeyStyle.TextButton -> currentStyle.copy(label = label)

        is KeyStyle.IconButton -> KeyStyle.TextButton(
            label = label,
            shape = currentStyle.shape,
            rotation = currentStyle.rotation
        )
    }

    return copy(
        type = VirtualKeyType.Button,
        style = updatedStyle
    )
}

/**
 * Only a one-character letter is upper-cased, using Locale.ROOT so the result does not depend on
 * the device locale; "f1" or "esc" stay as given.
 */
private fun normalizeKeyboardBindingLabel(label: String): String = when {
    label.length == 1 && label.first().isLetter() -> label.uppercase(Locale.ROOT)
    else -> label
}

/**
 * Up to two characters fit a circle: "F1" gets a circle and "Tab" a rounded rectangle.
 */
private fun defaultKeyboardBindingShape(label: String): ShapeType =
    if (label.length > 2) ShapeType.RoundRect else ShapeType.Circle
