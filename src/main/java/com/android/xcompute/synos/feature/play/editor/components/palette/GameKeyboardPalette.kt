/*
 * Shows the keys from keyboardRows as a grid of draggable tiles and passes drag gestures to the
 * caller through three callbacks. GameKeyboardPalette lays out one fixed-height row per entry, and
 * DraggableKeyItem draws each key with a width set by its weight. A drag first reports the key's
 * display label, code and root-space start point, then each movement delta, then an end. A
 * cancelled drag also calls onDragEnd, so the caller gets the same closing call either way.
 */
package com.android.xcompute.synos.feature.play.editor.components.palette

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.android.xcompute.synos.feature.play.editor.logic.KeyDef
import com.android.xcompute.synos.feature.play.editor.logic.keyboardRows
import com.android.xcompute.synos.feature.play.editor.logic.resolveEditorDisplayLabel

@Composable
fun GameKeyboardPalette(
    onDragStart: (String, Int, Offset) -> Unit,
    onDragDelta: (Offset) -> Unit,
    onDragEnd: () -> Unit
) {
    // The context is read once here and reused to resolve the display label of every key.
    val context = LocalContext.current
    Column(
        modifier = Modifier.fillMaxWidth().background(Color(0xFF2C3236).copy(0.6f)).padding(8.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.Start
    ) {
        // Each row is 35dp tall, and its keys share the width in proportion to their weights. The
        // Row's own scope is passed as this so the key can call Modifier.weight.
        keyboardRows.forEach { row -> Row(Modifier.fillMaxWidth().height(35.dp), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) { row.forEach { key -> DraggableKeyItem(this, key, resolveEditorDisplayLabel(context, key.label), onDragStart, onDragDelta, onDragEnd) } } }
    }
}
/**
 * RowScope is taken as a parameter because Modifier.weight is only available inside that scope.
 */
@Composable private fun DraggableKeyItem(scope: RowScope, def: KeyDef, displayLabel: String, onDragStart: (String, Int, Offset) -> Unit, onDragDelta: (Offset) -> Unit, onDragEnd: () -> Unit) {
    // Set on every layout pass by onGloballyPositioned, so it follows the key if it moves. It
    // holds Offset.Zero until the first layout.
    var selfPosition by remember { mutableStateOf(Offset.Zero) }
    // pointerInput is keyed on def, so the drag detector restarts when the key definition changes.
    with(scope) {
        // The drag start is reported in root coordinates: the key's root position plus the touch offset inside it.
        Box(modifier = Modifier.weight(def.weight).fillMaxHeight().background(Color(0xFF454545), RoundedCornerShape(4.dp)).onGloballyPositioned { selfPosition = it.positionInRoot() }.pointerInput(def) { detectDragGestures(onDragStart = { offset -> onDragStart(displayLabel, def.code, selfPosition + offset) }, onDragEnd = { onDragEnd() }, onDragCancel = { onDragEnd() }, onDrag = { _, dragAmount -> onDragDelta(dragAmount) }) }, contentAlignment = Alignment.Center) { Text(displayLabel, color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold) }
    }
}
