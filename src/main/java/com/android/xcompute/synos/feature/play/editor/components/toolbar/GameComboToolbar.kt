/*
 * Draws the editor toolbar used to build a combo key: a back button, three slots for the first
 * three picked blueprints, and a create button that opens a naming dialog. The caller owns the
 * list of picked blueprints and changes it through the callbacks. Only the dialog's visibility and
 * the draft name live here. Confirming the dialog joins the mapping of every blueprint in the
 * list, in order, into one combo mapping. It passes the new key to onAddVirtualKey and then calls
 * onClearCombo.
 */
package com.android.xcompute.synos.feature.play.editor.components.toolbar

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.android.xcompute.synos.core.model.input.InputMapping
import com.android.xcompute.synos.core.model.input.KeyBlueprint
import com.android.xcompute.synos.core.model.input.KeyTransform
import com.android.xcompute.synos.core.model.input.KeyVisuals
import com.android.xcompute.synos.core.model.input.VirtualKey
import com.android.xcompute.synos.core.model.input.VirtualKeyType
import com.android.xcompute.synos.feature.play.input.ui.components.VirtualKeyVisual
import com.limelight.R

/**
 * Does not change comboList itself: after onRemoveFromCombo or onClearCombo the caller must pass
 * the updated list back in for the slots to change.
 */
@Composable
fun GameComboToolbar(
    isExpanded: Boolean,
    comboList: List<KeyBlueprint>,
    onToggleExpand: () -> Unit,
    onBack: () -> Unit,
    onRemoveFromCombo: (Int) -> Unit,
    onClearCombo: () -> Unit,
    onAddVirtualKey: (VirtualKey) -> Unit
) {
    // The dialog flag and draft name are remembered, so they persist across recompositions but are
    // lost if the toolbar leaves the composition.
    var showNameDialog by remember { mutableStateOf(false) }
    var comboName by remember { mutableStateOf("") }
    // The default name is read here because stringResource is composable and cannot be called
    // inside the confirm button's click lambda.
    val defaultComboName = stringResource(R.string.game_editor_combo_default_name)

    GameEditorToolbarShell(
        isExpanded = isExpanded,
        onToggleExpand = onToggleExpand,
        leading = {
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .clip(RoundedCornerShape(6.dp))
                    .clickable(onClick = onBack),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    Icons.AutoMirrored.Filled.ArrowBack,
                    stringResource(R.string.back),
                    tint = Color.White
                )
            }
        },
        content = {
            Row(
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Always three slots; for example, with two blueprints, slots 0 and 1 are filled
                // and slot 2 is empty. Blueprints past index 2 are not shown but still go into the
                // combo mapping.
                for (i in 0 until 3) {
                    val keyOrNull = comboList.getOrNull(i)
                    // The slot index equals the list index, so onRemoveFromCombo(i) removes that
                    // exact blueprint. A tap on an empty slot does nothing.
                    ComboSlot(keyOrNull, onClick = { if (keyOrNull != null) onRemoveFromCombo(i) })
                    // Spacers go only between slots, giving two gaps for three slots.
                    if (i < 2) Spacer(Modifier.width(8.dp))
                }
            }
        },
        actions = {
            Button(
                onClick = {
                    if (comboList.isNotEmpty()) {
                        // The draft is cleared on each opening, so text from a cancelled dialog
                        // does not carry over.
                        comboName = ""
                        showNameDialog = true
                    }
                },
                modifier = Modifier.height(36.dp),
                enabled = comboList.isNotEmpty(),
                shape = RoundedCornerShape(6.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFF00ADB5),
                    disabledContainerColor = Color(0xFF00ADB5).copy(alpha = 0.5f)
                ),
                contentPadding = PaddingValues(horizontal = 12.dp),
                content = ComposableSingletonsGameComboToolbarKt.lambda_1,
            )
        }
    )

    // Shown as a separate dialog after the toolbar shell, so it is not laid out inside the
    // toolbar.
    if (showNameDialog) {
        // Confirm turns a blank or whitespace-only name into the default name. It builds the
        // mapping from the current list, adds the key, and only then clears the list and closes.
        // Dismissing just closes the dialog and keeps the picked blueprints.
        AlertDialog(
            onDismissRequest = { showNameDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    val finalName = comboName.ifBlank { defaultComboName }
                    // Build Combo Mapping from the keys' underlying mappings
                    val comboMapping = InputMapping.Combo(comboList.map { it.mapping })

                    onAddVirtualKey(
                        VirtualKey(
                            name = finalName,
                            mapping = comboMapping,
                            visuals = KeyVisuals(
                                type = VirtualKeyType.Combo
                            ),
                            transform = KeyTransform(
                                x = 0.5f,
                                y = 0.2f
                            )
                        )
                    )

                    onClearCombo()
                    showNameDialog = false
                }, content = ComposableSingletonsGameComboToolbarKt.lambda_2)
            },
            dismissButton = { TextButton(onClick = { showNameDialog = false }, content = ComposableSingletonsGameComboToolbarKt.lambda_3) },
            title = ComposableSingletonsGameComboToolbarKt.lambda_4,
            text = {
                OutlinedTextField(
                    value = comboName,
                    onValueChange = { comboName = it },
                    label = ComposableSingletonsGameComboToolbarKt.lambda_5,
                    singleLine = true,
                    colors = TextFieldDefaults.colors(
                        focusedTextColor = Color.White,
                        unfocusedTextColor = Color.White,
                        focusedContainerColor = Color.Transparent,
                        unfocusedContainerColor = Color.Transparent,
                        focusedIndicatorColor = Color(0xFF00ADB5),
                        unfocusedIndicatorColor = Color.Gray
                    )
                )
            },
            containerColor = Color(0xFF2D3236)
        )
    }
}

/**
 * One round slot: filled slots show the blueprint's visuals with a close badge, and empty slots
 * show an add icon. The click handler comes from the caller.
 */
@Composable
private fun ComboSlot(blueprint: KeyBlueprint?, onClick: () -> Unit) {
    // The background color tells filled and empty slots apart even before their icons are seen.
    Box(
        modifier = Modifier
            .size(40.dp)
            .clip(CircleShape)
            .background(
                if (blueprint != null) Color(0xFF3E4347) else Color(0xFF33383C)
            )
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        if (blueprint != null) {
            // The key visual is drawn at 0.6 scale inside the 40 dp circle.
            VirtualKeyVisual(visuals = blueprint.visuals, scale = 0.6f)
            // The small badge sits in the top-end corner to mark the slot as removable. It has no
            // content description.
            Icon(
                Icons.Default.Close,
                contentDescription = null,
                modifier = Modifier
                    .size(12.dp)
                    .align(Alignment.TopEnd),
                tint = Color(0xFFFF5555)
            )
        } else {
            // An empty slot shows only the add icon. Its click lambda from the toolbar does
            // nothing because the blueprint is null.
            Icon(Icons.Default.Add, contentDescription = null, tint = Color.Gray)
        }
    }
}
