/*
 * Builds the palette the editor uses to pick inputs for a combo, sending each clicked item to a
 * callback as a localized KeyBlueprint. In Controller mode it shows a scrollable grid of
 * controller buttons; in every other mode it shows two tabs, one with mouse buttons and one with a
 * keyboard laid out row by row. The palette keeps no list of picked items: the caller decides what
 * adding means. The only local state is the chosen tab and a flag that holds back the keyboard
 * grid until just after the tabs first appear.
 */
package com.android.xcompute.synos.feature.play.editor.components.palette

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.android.xcompute.synos.core.model.input.KeyBlueprint
import com.android.xcompute.synos.feature.play.editor.logic.basicMouseBlueprints
import com.android.xcompute.synos.feature.play.editor.logic.controllerButtonPalette
import com.android.xcompute.synos.feature.play.editor.logic.createKeyboardKeyBlueprint
import com.android.xcompute.synos.feature.play.editor.logic.keyboardRows
import com.android.xcompute.synos.feature.play.editor.logic.localizedEditorBlueprint
import com.android.xcompute.synos.feature.play.editor.logic.resolveEditorDisplayLabel
import com.android.xcompute.synos.feature.play.editor.model.EditorMode
import com.android.xcompute.synos.feature.play.input.ui.components.VirtualKeyVisual
import com.limelight.R
import kotlinx.coroutines.delay

/**
 * The mode is checked on each recomposition, so switching the editor into or out of Controller
 * mode swaps the whole palette. The default callback makes every click do nothing.
 */
@Composable
fun GameComboPalette(
    comboList: List<KeyBlueprint>,
    mode: EditorMode,
    onAddToCombo: (KeyBlueprint) -> Unit = {}
) {
    if (mode == EditorMode.Controller) {
        ControllerComboGrid(onSelect = onAddToCombo)
    } else {
        KeyboardMouseComboTabs(onAddToCombo)
    }
}

@Composable
private fun ControllerComboGrid(onSelect: (KeyBlueprint) -> Unit) {
    val appContext = LocalContext.current
    
    LazyVerticalGrid(
        columns = GridCells.Adaptive(minSize = 72.dp),
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xFF2D3236))
            .height(220.dp),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Items are keyed by the raw, untranslated name, so these names must be unique within
        // controllerButtonPalette; the lazy grid rejects duplicate keys.
        items(controllerButtonPalette, key = { it.name }) { rawBlueprint ->
            val blueprint = localizedEditorBlueprint(appContext, rawBlueprint)
            Box(
                modifier = Modifier
                    .heightIn(min = 44.dp)
                    .clip(RoundedCornerShape(6.dp))
                    .background(Color(0xFF454A4D))
                    .clickable { onSelect(blueprint) },
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = controllerPaletteDisplayLabel(rawBlueprint.name, blueprint.name),
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp),
                    color = Color.White,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    lineHeight = 14.sp,
                    maxLines = 2
                )
            }
        }
    }
}

/**
 * Passes the ten short button names (face buttons, bumpers, sticks and triggers) through
 * unchanged. Any other name, including one that merely differs in case, falls back to the
 * translated name.
 */
private fun controllerPaletteDisplayLabel(rawName: String, translatedName: String): String =
    when (rawName) {
        "A", "B", "X", "Y", "LB", "RB", "LS", "RS", "LT", "RT" -> rawName
        else -> translatedName
    }

@Composable
fun KeyboardMouseComboTabs(
    onAddToCombo: (KeyBlueprint) -> Unit
) {
    val mouseTabLabel = stringResource(R.string.game_editor_tab_mouse)
    val keyboardTabLabel = stringResource(R.string.game_editor_tab_keyboard)
    // 0 means the mouse tab and 1 means the keyboard tab; it starts at 0, so mouse buttons are
    // shown first.
    var selectedTab by remember { mutableStateOf(0) }
    var isReadyToLoadHeavyComponents by remember { mutableStateOf(false) }

    // The Unit key makes this run once each time the tabs enter composition. For the first 50 ms
    // the flag stays false, so a keyboard tab chosen in that window shows an empty box until the
    // flag flips.
    LaunchedEffect(Unit) {
        delay(50)
        isReadyToLoadHeavyComponents = true
    }

    Column(
        modifier = Modifier.fillMaxWidth().background(Color(0xFF2D3236)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(modifier = Modifier.fillMaxWidth().heightIn(min = 44.dp).background(Color.Black), verticalAlignment = Alignment.Top) {
            TabItem(text = mouseTabLabel, selected = selectedTab == 0, onClick = { selectedTab = 0 })
            TabItem(text = keyboardTabLabel, selected = selectedTab == 1, onClick = { selectedTab = 1 })
        }

        // The content area has a fixed 200dp height in both tabs, so switching tabs does not
        // change the palette's height.
        Box(modifier = Modifier.height(200.dp).padding(8.dp), contentAlignment = Alignment.TopStart) {
            if (selectedTab == 0) MouseSourceGrid(onAddToCombo)
            else if (isReadyToLoadHeavyComponents) KeyboardSourceGrid(onAddToCombo)
        }
    }
}

@Composable
fun RowScope.TabItem(text: String, selected: Boolean, onClick: () -> Unit) {
    // weight(1f) splits the row evenly between the tabs, and fillMaxHeight stretches each tab to
    // the row's height, which is at least 44dp.
    Box(
        modifier = Modifier
            .weight(1f)
            .fillMaxHeight()
            .background(if (selected) Color(0xFF00ADB5) else Color.Transparent)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) { 
        Text(
            text = text,
            color = Color.White,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(horizontal = 6.dp),
            lineHeight = 16.sp,
            maxLines = 2
        ) 
    }
}

@Composable
fun KeyboardSourceGrid(onSelect: (KeyBlueprint) -> Unit) {
    val appContext = LocalContext.current
    Column(modifier = Modifier.padding(8.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        keyboardRows.forEachIndexed { rowIndex, row ->
            key(rowIndex) {
                Row(modifier = Modifier.fillMaxWidth().height(30.dp), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
                    row.forEach { keyDef ->
                        key(keyDef.code) {
                            // The resolved label is used both for the button text and as the label
                            // of the blueprint made on click, so the combo entry shows the same
                            // text as the key the user tapped.
                            val displayLabel = resolveEditorDisplayLabel(appContext, keyDef.label)
                            // 较长的名称使用较小字号
                            val fontSize = if (displayLabel.length > 4) 10.sp else 12.sp
                            
                            // lineHeight equals the font size so up to two lines fit in the 30dp
                            // row. For example, a 5-character label drops to 10sp with a 10sp line
                            // height, while a 3-character label uses 12sp.
                            Text(
                                text = displayLabel,
                                modifier = Modifier
                                    .weight(keyDef.weight)
                                    .fillMaxHeight()
                                    .background(Color(0xFF454545), RoundedCornerShape(4.dp))
                                    .clickable { onSelect(createKeyboardKeyBlueprint(keyDef.code, displayLabel)) }
                                    .padding(horizontal = 1.dp)
                                    .wrapContentHeight(Alignment.CenterVertically),
                                color = Color.White, 
                                fontSize = fontSize, 
                                textAlign = TextAlign.Center, 
                                lineHeight = fontSize,
                                maxLines = 2
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun MouseSourceGrid(onSelect: (KeyBlueprint) -> Unit) {
    val appContext = LocalContext.current
    Row(modifier = Modifier.fillMaxWidth().padding(top = 16.dp), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.Top) {
        // SpaceEvenly spreads these buttons across the width, and each one is capped at 80dp, so
        // longer names wrap onto a second line instead of widening the column.
        basicMouseBlueprints.forEach { rawBlueprint ->
            val blueprint = localizedEditorBlueprint(appContext, rawBlueprint)
            Column(
                modifier = Modifier.widthIn(max = 80.dp).clickable { onSelect(blueprint) },
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Draws the localized blueprint's own visuals as a preview above its grey name,
                // and the whole column is the click target.
                VirtualKeyVisual(blueprint.visuals)
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = blueprint.name, 
                    color = Color.Gray, 
                    fontSize = 10.sp, 
                    textAlign = TextAlign.Center, 
                    modifier = Modifier.fillMaxWidth(),
                    lineHeight = 12.sp,
                    maxLines = 2
                )
            }
        }
    }
}
