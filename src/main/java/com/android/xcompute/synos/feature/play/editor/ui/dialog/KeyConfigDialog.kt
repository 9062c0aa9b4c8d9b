/*
 * Shows a modal editor for one virtual key that only reads draft and never edits the key itself:
 * every control reports through onUpdate, starting from the current draft, and the caller passes
 * the result back as the new draft. All edit state therefore lives with the caller; the only local
 * state is whether the keyboard-binding grid is open. Rows appear only when they apply: the
 * toggle-hold switch when the key supports it, and the binding picker only in a keyboard/mouse
 * layout for keys that allow rebinding. Delete and Apply are forwarded to the caller unchanged.
 */
package com.android.xcompute.synos.feature.play.editor.ui.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.android.xcompute.synos.core.model.input.InputMapping
import com.android.xcompute.synos.core.model.input.KeyTriggerMode
import com.android.xcompute.synos.core.model.input.VirtualKey
import com.android.xcompute.synos.feature.play.editor.logic.keyboardBindingPickerOptions
import com.android.xcompute.synos.feature.play.editor.logic.supportsKeyboardBindingConfig
import com.limelight.R

/**
 * Edits one key's [draft]: size, toggle hold and, for keyboard/mouse layouts, the bound key.
 * Nothing reaches the layout until Apply; Reset returns the draft to [original].
 */
@Composable
fun KeyConfigDialog(
    original: VirtualKey,
    draft: VirtualKey,
    isKeyboardMouse: Boolean,
    onUpdate: (VirtualKey) -> Unit,
    onReset: () -> Unit,
    onDismiss: () -> Unit,
    onApply: () -> Unit,
    onDelete: () -> Unit,
) {
    // Keyed on original.id: opening the dialog for another key creates fresh state, so the picker
    // starts closed, while draft updates for the same key leave it as it is.
    val showPicker = remember(original.id) { mutableStateOf(false) }
    // A back press or an outside tap calls onDismiss, the same as the close icon; none of these
    // paths calls onApply.
    Dialog(onDismissRequest = onDismiss) {
        // At most 420dp wide; the clip comes before the background, so the fill takes the 12dp
        // rounded corners.
        Column(
            modifier = Modifier
                .widthIn(max = 420.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(KeyConfigPanelColors.Background)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The name takes the remaining width, so the close icon stays at the right edge.
                Text(
                    text = draft.name,
                    color = KeyConfigPanelColors.Title,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f),
                )
                Icon(
                    Icons.Default.Close,
                    contentDescription = stringResource(R.string.close),
                    tint = KeyConfigPanelColors.CloseIcon,
                    modifier = Modifier.size(24.dp).clickable(onClick = onDismiss),
                )
            }
            HorizontalDivider(color = KeyConfigPanelColors.Divider)
            // The scale is shown with one decimal, so a scale of 1.0 reads '1.0'; String.format
            // uses the default locale, so some locales show a comma.
            ConfigRowLabel(stringResource(R.string.key_config_scale), "%.1f".format(draft.transform.scale))
            // Limited to 0.5x to 2x; each change is reported through onUpdate, and the label above
            // follows only once the caller passes back a new draft.
            Slider(
                value = draft.transform.scale,
                onValueChange = KeyScaleChange(onUpdate, draft),
                valueRange = 0.5f..2f,
            )
            // A key without toggle-hold support gets no row at all rather than a disabled switch.
            if (draft.supportsToggleHold()) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        stringResource(R.string.key_config_toggle_hold),
                        color = KeyConfigPanelColors.Label,
                        modifier = Modifier.weight(1f),
                    )
                    // Checked only when triggerMode is ToggleHold; any other mode shows unchecked.
                    val toggleHold = draft.triggerMode == KeyTriggerMode.ToggleHold
                    // When off, a custom track colour is painted behind the Switch and clipped to
                    // a 16dp pill; when on, only the Switch's own colours show.
                    Box(
                        Modifier
                            .clip(RoundedCornerShape(16.dp))
                            .then(if (toggleHold) Modifier else Modifier.background(KeyConfigPanelColors.SwitchOff)),
                    ) {
                        Switch(checked = toggleHold, onCheckedChange = ToggleHoldChange(onUpdate, draft))
                    }
                }
            }
            // Both conditions must hold: a keyboard/mouse layout and a key that allows its binding
            // to be set.
            if (isKeyboardMouse && draft.supportsKeyboardBindingConfig()) {
                // Null unless the mapping is InputMapping.Keyboard; each grid cell is given this
                // value as the current binding.
                val boundKeyCode = (draft.mapping as? InputMapping.Keyboard)?.keyCode
                // The whole full-width row is the tap target for the picker handler, which is
                // given showPicker.
                Box(Modifier.fillMaxWidth().clickable(onClick = KeyConfigPickerToggle(showPicker))) {
                    // Shows the binding's display label, or the key name when bindingDisplay is
                    // null.
                    ConfigRowLabel(stringResource(R.string.key_config_binding), draft.bindingDisplay?.displayLabel ?: draft.name)
                }
                if (showPicker.value) {
                    // The options are fetched only while the grid is open.
                    val options = keyboardBindingPickerOptions()
                    // Adaptive 64dp columns: at the full 420dp width minus 32dp padding, (388 + 6)
                    // / (64 + 6) gives 5 columns. The height is capped at 220dp, so the grid
                    // scrolls and does not push the action buttons down.
                    LazyVerticalGrid(
                        columns = GridCells.Adaptive(64.dp),
                        modifier = Modifier.heightIn(max = 220.dp),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        // The item keys and content types come from helper objects over options;
                        // each cell's apply callback receives onUpdate, draft and showPicker.
                        items(
                            count = options.size,
                            key = KeyboardBindingItemKey(KeyboardBindingCodeSelector, options),
                            contentType = KeyboardBindingItemContentType(KeyboardBindingNoKey, options),
                        ) { index ->
                            KeyboardBindingItemContent(
                                options,
                                boundKeyCode,
                                KeyboardBindingApply(onUpdate, draft, showPicker),
                                index,
                            )
                        }
                    }
                }
            }
            HorizontalDivider(color = KeyConfigPanelColors.Divider)
            // Reset, Delete and Apply in that order; the Reset handler is also given showPicker.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                ConfigAction(stringResource(R.string.reset), KeyConfigPanelColors.ResetButton, KeyConfigResetAction(onReset, showPicker))
                ConfigAction(stringResource(R.string.key_config_delete), KeyConfigPanelColors.Delete, onDelete)
                ConfigAction(stringResource(R.string.key_config_apply), KeyConfigPanelColors.SecondaryAction, onApply)
            }
        }
    }
}

/**
 * The label takes the spare width on the left, and the value sits at its natural width on the
 * right.
 */
@Composable
private fun ConfigRowLabel(label: String, value: String) {
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Text(label, color = KeyConfigPanelColors.Label, modifier = Modifier.weight(1f))
        Text(value, color = KeyConfigPanelColors.Value)
    }
}

/**
 * Clipped before the background and clickable, so both the fill and the press ripple keep the 6dp
 * rounded corners.
 */
@Composable
private fun ConfigAction(text: String, color: androidx.compose.ui.graphics.Color, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(6.dp))
            .background(color)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 8.dp),
    ) {
        Text(text, color = KeyConfigPanelColors.ActionText, fontSize = 13.sp)
    }
}
