/*
 * Draws the edit-mode overlay from an EditorState. It shows a floating copy of the key being
 * dragged, the roulette editor, a bottom palette chosen by paletteState and a top toolbar chosen
 * by toolbarState, plus a confirm dialog for resetting the layout. Every change is sent back as a
 * PlayIntent through onIntent. The only state kept locally is the palette-drag key and position,
 * which the drag handler objects share, and the reset-dialog flag. Box children stack in
 * declaration order, so the palette, toolbar and dialog draw above the dragged key.
 */
package com.android.xcompute.synos.feature.play.editor.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.android.xcompute.synos.core.designsystem.components.dialog.CommonDialog
import com.android.xcompute.synos.core.model.input.KeyBlueprint
import com.android.xcompute.synos.feature.play.editor.components.palette.GameComboPalette
import com.android.xcompute.synos.feature.play.editor.components.palette.GameControllerPalette
import com.android.xcompute.synos.feature.play.editor.components.palette.GameKeyPalette
import com.android.xcompute.synos.feature.play.editor.components.palette.GameKeyboardPalette
import com.android.xcompute.synos.feature.play.editor.components.toolbar.GameComboToolbar
import com.android.xcompute.synos.feature.play.editor.components.toolbar.GameEditorMainToolbar
import com.android.xcompute.synos.feature.play.editor.components.toolbar.GamePaletteToolbar
import com.android.xcompute.synos.feature.play.editor.components.toolbar.GameRouletteToolbar
import com.android.xcompute.synos.feature.play.editor.components.toolbar.MainToolbarQuickAddAction
import com.android.xcompute.synos.feature.play.editor.logic.controllerMainPalette
import com.android.xcompute.synos.feature.play.editor.logic.controllerTabs
import com.android.xcompute.synos.feature.play.editor.logic.createDefaultKeyboardArrowDpadVirtualKey
import com.android.xcompute.synos.feature.play.editor.logic.createDefaultKeyboardVirtualKey
import com.android.xcompute.synos.feature.play.editor.logic.createDefaultLeftMouseVirtualKey
import com.android.xcompute.synos.feature.play.editor.logic.createDefaultRightMouseVirtualKey
import com.android.xcompute.synos.feature.play.editor.logic.createDefaultScrollDownVirtualKey
import com.android.xcompute.synos.feature.play.editor.logic.createDefaultScrollUpVirtualKey
import com.android.xcompute.synos.feature.play.editor.logic.keyboardTabs
import com.android.xcompute.synos.feature.play.editor.model.EditorMode
import com.android.xcompute.synos.feature.play.editor.model.EditorToolBarState
import com.android.xcompute.synos.feature.play.editor.model.KeyPaletteState
import com.android.xcompute.synos.feature.play.input.ui.components.VirtualKeyVisual
import com.android.xcompute.synos.feature.play.viewmodel.state.EditorState
import com.android.xcompute.synos.feature.play.viewmodel.state.PlayIntent
import com.limelight.R

/**
 * [GameEditorLayer]：编辑模式下的 UI 图层。
 */
@Composable
fun GameEditorLayer(
    editorState: EditorState,
    showProfileActions: Boolean = false,
    allowAddingKeys: Boolean = true,
    showAddPalette: Boolean = allowAddingKeys,
    onIntent: (PlayIntent) -> Unit
) {
    // A drag that starts in the palette is tracked here as well as in editorState, which gets
    // Dragging.Start, each Move and the End at the summed position.
    val dragFromPaletteKey = remember { mutableStateOf<KeyBlueprint?>(null) }
    // Position of a palette drag in pixels. It starts at Offset.Zero and is also the roulette
    // editor's drag position whenever editorState has no drag of its own.
    val dragFromPalettePos = remember { mutableStateOf(Offset.Zero) }
    // The reset choice is held here, so ResetLayout goes out only after the dialog is confirmed.
    var showResetConfirmDialog by remember { mutableStateOf(false) }
    val density = LocalDensity.current
    // stringResource is composable and cannot be called inside the click lambdas below, so every
    // label is resolved here during composition and captured by those lambdas.
    val newKeyLabel = stringResource(R.string.game_editor_new_key)
    val leftMouseLabel = stringResource(R.string.game_editor_mouse_left_click)
    val rightMouseLabel = stringResource(R.string.game_editor_mouse_right_click)
    val scrollUpLabel = stringResource(R.string.game_editor_mouse_scroll_up)
    val scrollDownLabel = stringResource(R.string.game_editor_mouse_scroll_down)
    val dpadLabel = stringResource(R.string.game_editor_controller_dpad)

    // The palette fades to 0 while either kind of drag is active and back to 1 once both are null.
    // Alpha only hides it, so it stays composed and laid out, unlike the AnimatedVisibility below.
    val paletteAlpha by animateFloatAsState(
        targetValue = if (editorState.dragging == null && dragFromPaletteKey.value == null) 1f else 0f,
        label = "PaletteAlpha"
    )

    Box(
        modifier = Modifier
            .fillMaxSize()
            .onSizeChanged {
                // Reports the overlay's pixel size with pixels-per-dp on every size change, which
                // lets the receiver convert between dp and pixels.
                onIntent(PlayIntent.UpdateScreenInfo(it, density.density))
            }
    ) {
        // 1. 渲染正在拖拽的 Key
        if (editorState.dragging != null) {
            // An editor drag wins over a palette drag when both exist. The local val lets the
            // lambda below read a non-null value.
            val dragInfo = editorState.dragging
            // The first offset moves the top-left corner to the touch point, truncating to whole
            // pixels. The second shifts it 25dp up and left. For example, (300.7, 500.2) at
            // density 2 gives (300, 500) minus 50px, so the top-left lands at (250, 450).
            Box(
                modifier = Modifier
                    .offset { IntOffset(dragInfo.currentPos.x.toInt(), dragInfo.currentPos.y.toInt()) }
                    .offset((-25).dp, (-25).dp)
            ) {
                VirtualKeyVisual(visuals = dragInfo.blueprint.visuals)
            }
        } else if (dragFromPaletteKey.value != null) {
            // Reached only while no editor drag exists, so the two floating keys never draw at the
            // same time.
            Box(
                modifier = Modifier
                    .offset { IntOffset(dragFromPalettePos.value.x.toInt(), dragFromPalettePos.value.y.toInt()) }
                    .offset((-25).dp, (-25).dp)
            ) {
                // Re-reads the state, so nothing is drawn if the key was cleared after the outer
                // check.
                dragFromPaletteKey.value?.let { VirtualKeyVisual(visuals = it.visuals) }
            }
        }

        // 2. 轮盘编辑层
        if (editorState.toolbarState == EditorToolBarState.RouletteKey) {
            // Shown only in the RouletteKey toolbar state. With no center set, the editor gets
            // Offset.Zero as its center.
            GameRouletteEditor(
                items = editorState.rouletteBuilder,
                dragPosition = editorState.dragging?.currentPos ?: dragFromPalettePos.value,
                centerOffset = editorState.rouletteCenter ?: Offset.Zero,
                onStartDragItem = { index, offset ->
                    val key = editorState.rouletteBuilder.getOrNull(index)
                    if (key != null) {
                        // The key is read before Remove is sent, because removal is by index.
                        // getOrNull makes an out-of-range index do nothing. The item leaves the
                        // builder and is then dragged like a new blueprint.
                        onIntent(PlayIntent.Editor.Builder.Roulette.Remove(index))
                        // Builds the same start handler that the palettes use and calls it at once
                        // with the removed key and the touch offset.
                        DragStartBlueprint(onIntent, dragFromPaletteKey, dragFromPalettePos)(key, offset)
                    }
                },
                onDragItem = DragMove(onIntent, dragFromPalettePos),
                onDragItemEnd = DragEnd(onIntent, dragFromPalettePos, dragFromPaletteKey),
                onUpdateOffset = { center ->
                    onIntent(PlayIntent.Editor.Builder.Roulette.UpdateCenter(center))
                }
            )
        }

        // 3. 背景面板 (素材库)
        AnimatedVisibility(
            visible = editorState.isActive && showAddPalette,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .alpha(paletteAlpha),
            enter = slideInVertically(initialOffsetY = { it }) + fadeIn(),
            exit = slideOutVertically(targetOffsetY = { it }) + fadeOut()
        ) {
            // Any palette state not listed below leaves the animated container empty.
            when (editorState.paletteState) {
                // The combo palette has no drag. Keys are added to the combo through the
                // forwarder.
                KeyPaletteState.Combo -> GameComboPalette(
                    comboList = editorState.comboBuilder,
                    mode = editorState.mode,
                    onAddToCombo = ComboAddForwarder(onIntent)
                )
                // A palette drag sends Start, a Move per delta and, at finger-up, End at the
                // summed position; the local key is cleared after End.
                KeyPaletteState.MouseOr -> GameKeyPalette(
                    onDragStart = DragStartBlueprint(onIntent, dragFromPaletteKey, dragFromPalettePos),
                    onDragDelta = DragMove(onIntent, dragFromPalettePos),
                    onDragEnd = DragEnd(onIntent, dragFromPalettePos, dragFromPaletteKey)
                )
                // Roulette items are keyboard keys dropped onto the roulette.
                KeyPaletteState.KeyBoard, KeyPaletteState.Roulette -> GameKeyboardPalette(
                    onDragStart = KeyboardDragStart(onIntent, dragFromPaletteKey, dragFromPalettePos),
                    onDragDelta = DragMove(onIntent, dragFromPalettePos),
                    onDragEnd = DragEnd(onIntent, dragFromPalettePos, dragFromPaletteKey)
                )
                // The controller palette drags blueprints from controllerMainPalette through the
                // same blueprint start handler as the mouse palette. Only the keyboard palettes
                // use a separate start handler.
                KeyPaletteState.Controller -> GameControllerPalette(
                    blueprints = controllerMainPalette,
                    onDragStart = DragStartBlueprint(onIntent, dragFromPaletteKey, dragFromPalettePos),
                    onDragDelta = DragMove(onIntent, dragFromPalettePos),
                    onDragEnd = DragEnd(onIntent, dragFromPalettePos, dragFromPaletteKey)
                )
                else -> {}
            }
        }

        // 4. 编辑器工具栏
        Box(modifier = Modifier.align(Alignment.TopCenter)) {
            // Any toolbar state not listed below shows no toolbar.
            when (editorState.toolbarState) {
                EditorToolBarState.Main -> GameEditorMainToolbar(
                    isExpanded = editorState.isToolBarExpanded,
                    onToggleExpand = { onIntent(PlayIntent.Editor.Toolbar.Toggle) },
                    onExit = { onIntent(PlayIntent.Editor.Mode.Exit) },
                    onAddKey = {
                        if (allowAddingKeys) {
                            // onAddKey is still wired when adding is disabled, so this check is what
                            // turns it into a no-op. With palettes shown it opens the first tab.
                            if (showAddPalette) {
                                // Picks the tab list for the current mode and opens the first
                                // tab's target palette, which moves the editor into palette
                                // selection instead of adding a key.
                                val tabs = if (editorState.mode == EditorMode.Keyboard) keyboardTabs else controllerTabs
                                onIntent(PlayIntent.Editor.Toolbar.SwitchTab(tabs.first().targetPalette))
                            } else {
                                // With palettes hidden there is nothing to drag from, so a default
                                // keyboard key labelled with the new-key string is added directly.
                                onIntent(PlayIntent.AddKey(createDefaultKeyboardVirtualKey(newKeyLabel)))
                            }
                        }
                    },
                    showAddKeyAction = allowAddingKeys && editorState.mode == EditorMode.Keyboard,
                    quickAddActions = if (allowAddingKeys && editorState.mode == EditorMode.Keyboard) listOf(
                        MainToolbarQuickAddAction(R.string.game_editor_mouse_left_click) {
                            // Each quick action adds a preset key at once without a drag. The list
                            // exists only in Keyboard mode with adding allowed, and in every other
                            // case it is empty.
                            onIntent(PlayIntent.AddKey(createDefaultLeftMouseVirtualKey(leftMouseLabel)))
                        },
                        MainToolbarQuickAddAction(R.string.game_editor_mouse_right_click) {
                            onIntent(PlayIntent.AddKey(createDefaultRightMouseVirtualKey(rightMouseLabel)))
                        },
                        MainToolbarQuickAddAction(R.string.game_editor_mouse_scroll_up) {
                            onIntent(PlayIntent.AddKey(createDefaultScrollUpVirtualKey(scrollUpLabel)))
                        },
                        MainToolbarQuickAddAction(R.string.game_editor_mouse_scroll_down) {
                            onIntent(PlayIntent.AddKey(createDefaultScrollDownVirtualKey(scrollDownLabel)))
                        },
                        MainToolbarQuickAddAction(R.string.game_editor_controller_dpad) {
                            onIntent(PlayIntent.AddKey(createDefaultKeyboardArrowDpadVirtualKey(dpadLabel)))
                        }
                    ) else emptyList(),
                    onReset = { showResetConfirmDialog = true },
                    onSave = { onIntent(PlayIntent.Profile.RequestSaveDraft) },
                    showMoreAction = showProfileActions,
                    onMoreAction = { onIntent(PlayIntent.Overlay.ToggleLayoutProfileActionDialog(true)) }
                )
                // The tab list follows the mode in the same way as onAddKey. currentPalette tells
                // the toolbar which tab matches the palette now shown.
                EditorToolBarState.NormalKey -> {
                    val currentTabs = if (editorState.mode == EditorMode.Keyboard) keyboardTabs else controllerTabs
                    GamePaletteToolbar(
                        isExpanded = editorState.isToolBarExpanded,
                        tabs = currentTabs,
                        currentPalette = editorState.paletteState,
                        onToggleExpand = { onIntent(PlayIntent.Editor.Toolbar.Toggle) },
                        onBack = { onIntent(PlayIntent.Editor.Toolbar.EnterMain) },
                        onSwitchTab = { onIntent(PlayIntent.Editor.Toolbar.SwitchTab(it)) }
                    )
                }
                // Clearing empties the combo builder first and then returns to the main toolbar.
                // Adding a finished combo sends it as a normal AddKey.
                EditorToolBarState.ComboKey -> GameComboToolbar(
                    isExpanded = editorState.isToolBarExpanded,
                    comboList = editorState.comboBuilder,
                    onToggleExpand = { onIntent(PlayIntent.Editor.Toolbar.Toggle) },
                    onBack = { onIntent(PlayIntent.Editor.Toolbar.EnterMain) },
                    onRemoveFromCombo = { index -> onIntent(PlayIntent.Editor.Builder.Combo.Remove(index)) },
                    onClearCombo = {
                        onIntent(PlayIntent.Editor.Builder.Combo.Clear)
                        onIntent(PlayIntent.Editor.Toolbar.EnterMain)
                    },
                    onAddVirtualKey = { virtualKey ->
                        onIntent(PlayIntent.AddKey(virtualKey))
                    }
                )
                // The toolbar gets only the item count. Create builds the roulette from
                // rouletteBuilder and is followed by a return to the main toolbar.
                EditorToolBarState.RouletteKey -> GameRouletteToolbar(
                    isExpanded = editorState.isToolBarExpanded,
                    itemCount = editorState.rouletteBuilder.size,
                    onToggleExpand = { onIntent(PlayIntent.Editor.Toolbar.Toggle) },
                    onBack = { onIntent(PlayIntent.Editor.Toolbar.EnterMain) },
                    onCreateKey = {
                        onIntent(PlayIntent.Editor.Builder.Roulette.Create)
                        onIntent(PlayIntent.Editor.Toolbar.EnterMain)
                    }
                )
                else -> {}
            }
        }

        // Confirm sends ResetLayout and then hides the dialog. Dismiss only hides it and sends no
        // intent.
        CommonDialog(
            show = showResetConfirmDialog,
            title = stringResource(R.string.game_layout_reset_confirm_title),
            message = stringResource(R.string.game_layout_reset_confirm_message),
            confirmText = stringResource(R.string.reset),
            dismissText = stringResource(R.string.cancel),
            confirmButtonDelete = true,
            onConfirm = {
                onIntent(PlayIntent.Editor.Toolbar.ResetLayout)
                showResetConfirmDialog = false
            },
            onDismiss = { showResetConfirmDialog = false }
        )
    }
}
