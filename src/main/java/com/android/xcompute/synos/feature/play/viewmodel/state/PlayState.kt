/*
 * Derives yes/no answers from InputState fields without changing the state.
 */
package com.android.xcompute.synos.feature.play.viewmodel.state

fun InputState.hasBuiltInKeyboardMousePresetSelection(): Boolean {
    return selectedBuiltInPresetId != null
}

/**
 * True when the official profile is available, is already current, or any built-in preset is
 * selected.
 */
fun InputState.shouldShowOfficialKeyboardMouseProfile(): Boolean {
    return officialKeyboardMouseAvailable ||
        currentProfileId == "official_keyboard_mouse" ||
        hasBuiltInKeyboardMousePresetSelection()
}
