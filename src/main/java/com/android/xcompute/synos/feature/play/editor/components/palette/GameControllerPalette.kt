/*
 * Shows a horizontal palette of controller key blueprints arranged like a gamepad, with a left
 * cluster and a right cluster. GameControllerPalette indexes the given blueprints by name and
 * hands each cluster a lookup lambda. Each cluster asks for fixed names and leaves out any name
 * the list lacks, so a partial list gives a partial layout instead of an error. Each blueprint
 * that is found goes through localizedEditorBlueprint before PaletteItem shows it. onDragStart
 * receives that returned blueprint, while onDragDelta and onDragEnd pass through unchanged.
 */
package com.android.xcompute.synos.feature.play.editor.components.palette

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.android.xcompute.synos.core.model.input.KeyBlueprint
import com.android.xcompute.synos.feature.play.editor.logic.localizedEditorBlueprint

@Composable
fun GameControllerPalette(
    blueprints: List<KeyBlueprint>,
    onDragStart: (KeyBlueprint, Offset) -> Unit,
    onDragDelta: (Offset) -> Unit,
    onDragEnd: () -> Unit
) {
    // The context is read once here and passed down because every cluster item needs it for
    // localizedEditorBlueprint.
    val context = LocalContext.current
    // The map is rebuilt only when the blueprints key changes, not on every recomposition. With
    // associateBy, a duplicate name keeps the last blueprint in the list, so two entries named "A"
    // leave only the later one reachable.
    val blueprintMap = remember(blueprints) {
        blueprints.associateBy { it.name }
    }
    
    // Both Boxes have weight 1f, so they split the width left after the 32dp side padding and the
    // unweighted 24dp spacer. For example, an 800dp row gives 800 - 64 - 24 = 712dp, which is
    // 356dp per cluster. The clusters are then aligned toward the outer edges.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xFF2C3236).copy(alpha = 0.6f))
            .padding(horizontal = 32.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Left Cluster (D-Pad area)
        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
            // The lambda returns null for any name that is not in the map, and the cluster treats
            // null as "skip this control".
            LeftHandCluster(context, { blueprintMap[it] }, onDragStart, onDragDelta, onDragEnd)
        }

        Spacer(Modifier.width(24.dp))

        // Right Cluster (Buttons area)
        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.CenterEnd) {
            RightHandCluster(context, { blueprintMap[it] }, onDragStart, onDragDelta, onDragEnd)
        }
    }
}

/**
 * Lays out, from left to right, a column of shoulder keys, a row of stick-side keys, and the
 * D-Pad. Each is drawn only if its name resolves.
 */
@Composable
private fun LeftHandCluster(
    context: Context,
    blueprintFor: (String) -> KeyBlueprint?,
    onDragStart: (KeyBlueprint, Offset) -> Unit,
    onDragDelta: (Offset) -> Unit,
    onDragEnd: () -> Unit
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Shoulders on the far left edge of the cluster
        Column(
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // The wrapper drops the raw blueprint and forwards the localized one together with the
            // offset reported by PaletteItem. The host therefore never sees the unlocalized value.
            blueprintFor("LT")?.let { bp ->
                val loc = localizedEditorBlueprint(context, bp)
                PaletteItem(blueprint = loc, onDragStart = { onDragStart(loc, it) }, onDragDelta = onDragDelta, onDragEnd = onDragEnd)
            }
            blueprintFor("LB")?.let { bp ->
                val loc = localizedEditorBlueprint(context, bp)
                PaletteItem(blueprint = loc, onDragStart = { onDragStart(loc, it) }, onDragDelta = onDragDelta, onDragEnd = onDragEnd)
            }
            // Because the column uses spacedBy(16dp), this zero-height spacer still adds a 16dp
            // gap below LB. It also makes the column at least 24dp wide.
            Spacer(modifier = Modifier.width(24.dp))
        }

        // LS, Select and L-Stick share one row
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.Top
            ) {
                blueprintFor("LS")?.let { bp ->
                    val loc = localizedEditorBlueprint(context, bp)
                    PaletteItem(blueprint = loc, onDragStart = { onDragStart(loc, it) }, onDragDelta = onDragDelta, onDragEnd = onDragEnd)
                }
                blueprintFor("Select")?.let { bp ->
                    val loc = localizedEditorBlueprint(context, bp)
                    PaletteItem(blueprint = loc, onDragStart = { onDragStart(loc, it) }, onDragDelta = onDragDelta, onDragEnd = onDragEnd)
                }
                
                // This spacer has no width inside the Row, but spacedBy(16dp) still puts a gap on
                // each side of it. That places L-Stick 32dp after Select and makes the row at
                // least 16dp tall.
                Spacer(modifier = Modifier.height(16.dp))
                blueprintFor("L-Stick")?.let { bp ->
                    val loc = localizedEditorBlueprint(context, bp)
                    PaletteItem(blueprint = loc, onDragStart = { onDragStart(loc, it) }, onDragDelta = onDragDelta, onDragEnd = onDragEnd)
                }
            }
        }

        // Separates the stick-side row from the D-Pad.
        Spacer(modifier = Modifier.width(24.dp)) 

        // The D-Pad, drawn slightly larger
        blueprintFor("D-Pad")?.let { bp ->
            val loc = localizedEditorBlueprint(context, bp)
            PaletteItem(blueprint = loc, onDragStart = { onDragStart(loc, it) }, onDragDelta = onDragDelta, onDragEnd = onDragEnd, scale = 1.1f)
        }
    }
}

/**
 * Arranges the face buttons in a diamond, with Y on top, X and B side by side, and A at the
 * bottom. A column follows with Start, RS and Touchpad above R-Stick, then an RT/RB column. Every
 * item after the face buttons is drawn at scale 1.1f, while the face buttons use the default.
 */
@Composable
private fun RightHandCluster(
    context: Context,
    blueprintFor: (String) -> KeyBlueprint?,
    onDragStart: (KeyBlueprint, Offset) -> Unit,
    onDragDelta: (Offset) -> Unit,
    onDragEnd: () -> Unit
) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // ABXY face buttons
        Column(
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            blueprintFor("Y")?.let { bp ->
                val loc = localizedEditorBlueprint(context, bp)
                PaletteItem(blueprint = loc, onDragStart = { onDragStart(loc, it) }, onDragDelta = onDragDelta, onDragEnd = onDragEnd)
            }
            // The 28dp gap between X and B leaves room under the centred Y and above A, so the
            // four buttons form a diamond rather than a grid.
            Row(horizontalArrangement = Arrangement.spacedBy(28.dp), verticalAlignment = Alignment.Top) {
                blueprintFor("X")?.let { bp ->
                    val loc = localizedEditorBlueprint(context, bp)
                    PaletteItem(blueprint = loc, onDragStart = { onDragStart(loc, it) }, onDragDelta = onDragDelta, onDragEnd = onDragEnd)
                }
                blueprintFor("B")?.let { bp ->
                    val loc = localizedEditorBlueprint(context, bp)
                    PaletteItem(blueprint = loc, onDragStart = { onDragStart(loc, it) }, onDragDelta = onDragDelta, onDragEnd = onDragEnd)
                }
            }
            blueprintFor("A")?.let { bp ->
                val loc = localizedEditorBlueprint(context, bp)
                PaletteItem(blueprint = loc, onDragStart = { onDragStart(loc, it) }, onDragDelta = onDragDelta, onDragEnd = onDragEnd)
            }
        }

        // This gap is narrower than the 24dp gaps elsewhere, so the face buttons sit close to the
        // stick column.
        Spacer(modifier = Modifier.width(8.dp)) 

        // R-Stick with Start, RS, Touchpad in a row above it
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.Top
            ) {
                blueprintFor("Start")?.let { bp ->
                    val loc = localizedEditorBlueprint(context, bp)
                    PaletteItem(blueprint = loc, onDragStart = { onDragStart(loc, it) }, onDragDelta = onDragDelta, onDragEnd = onDragEnd, scale = 1.1f)
                }
                blueprintFor("RS")?.let { bp ->
                    val loc = localizedEditorBlueprint(context, bp)
                    PaletteItem(blueprint = loc, onDragStart = { onDragStart(loc, it) }, onDragDelta = onDragDelta, onDragEnd = onDragEnd, scale = 1.1f)
                }
                blueprintFor("Touchpad")?.let { bp ->
                    val loc = localizedEditorBlueprint(context, bp)
                    PaletteItem(blueprint = loc, onDragStart = { onDragStart(loc, it) }, onDragDelta = onDragDelta, onDragEnd = onDragEnd, scale = 1.1f)
                }
            }
            // This column has no spacedBy, so this spacer alone sets the 16dp vertical gap between
            // the top row and R-Stick.
            Spacer(modifier = Modifier.height(16.dp))
            blueprintFor("R-Stick")?.let { bp ->
                val loc = localizedEditorBlueprint(context, bp)
                PaletteItem(blueprint = loc, onDragStart = { onDragStart(loc, it) }, onDragDelta = onDragDelta, onDragEnd = onDragEnd, scale = 1.1f)
            }
        }

        // Separates the stick column from the triggers, matching the 24dp spacing on the left
        // cluster.
        Spacer(modifier = Modifier.width(24.dp))

        // RT/RB column
        Column(
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // RT is placed above RB with 16dp between them, the same order and spacing used for LT
            // and LB on the left.
            blueprintFor("RT")?.let { bp ->
                val loc = localizedEditorBlueprint(context, bp)
                PaletteItem(blueprint = loc, onDragStart = { onDragStart(loc, it) }, onDragDelta = onDragDelta, onDragEnd = onDragEnd, scale = 1.1f)
            }
            blueprintFor("RB")?.let { bp ->
                val loc = localizedEditorBlueprint(context, bp)
                PaletteItem(blueprint = loc, onDragStart = { onDragStart(loc, it) }, onDragDelta = onDragDelta, onDragEnd = onDragEnd, scale = 1.1f)
            }
        }
    }
}
