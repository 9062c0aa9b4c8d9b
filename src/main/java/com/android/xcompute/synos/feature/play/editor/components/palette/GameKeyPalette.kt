/*
 * Renders a drag-source palette for the game key editor: a hint line above one evenly spaced row
 * holding a palette item for each mouse blueprint. Each item turns raw drag gestures into three
 * callbacks. It passes the absolute start point in root coordinates once, then only per-move
 * deltas, then an end signal. The caller tracks the dragged key by adding the deltas to that start
 * point, because nothing here keeps a running position.
 */
package com.android.xcompute.synos.feature.play.editor.components.palette

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.android.xcompute.synos.core.model.input.KeyBlueprint
import com.android.xcompute.synos.feature.play.editor.logic.fullMouseBluePrints
import com.android.xcompute.synos.feature.play.editor.logic.localizedEditorBlueprint
import com.android.xcompute.synos.feature.play.input.ui.components.VirtualKeyVisual
import com.limelight.R

/**
 * 游戏键盘编辑器的虚拟按键选择面板
 * @param modifier 外部传入的布局修饰符
 * @param onDragStart 拖拽开始回调 (蓝图, 拖拽起点在根坐标系的位置)
 * @param onDragDelta 拖拽过程中手指位置的增量变化
 * @param onDragEnd 拖拽结束回调
 */
@Composable
fun GameKeyPalette(
        modifier: Modifier = Modifier,
        onDragStart: (KeyBlueprint, Offset) -> Unit,
        onDragDelta: (Offset) -> Unit,
        onDragEnd: () -> Unit
) {
    // Context is read here so each blueprint can be localized inside the loop below, and
    // localizedEditorBlueprint runs again on every recomposition.
    val context = LocalContext.current
    Column(
            modifier = modifier.fillMaxWidth().background(Color(0xFF383E42)).padding(vertical = 8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
                modifier =
                        Modifier.fillMaxWidth()
                                .background(Color(0xFF383E42))
                                .padding(vertical = 8.dp),
                contentAlignment = Alignment.Center,
        ) {
            Text(
                    text = stringResource(R.string.game_editor_drag_add_key_hint),
                    color = Color.White.copy(alpha = 0.9f),
                    fontSize = 12.sp
            )
        }
        // --- 拖拽区域 ---
        Spacer(Modifier.height(24.dp))
        Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically
        ) {
            // One palette item per entry of fullMouseBluePrints, in list order; an empty list
            // leaves the row blank under the hint.
            for (blueprint in fullMouseBluePrints) {
                val localizedBlueprint = localizedEditorBlueprint(context, blueprint)

                // The item reports only a finger position, so this lambda attaches the blueprint,
                // and the editor receives the localized copy rather than the raw entry. No
                // displayLabel is passed, so the caption falls back to the localized name.
                PaletteItem(
                        blueprint = localizedBlueprint,
                        onDragStart = { fingerOffset -> onDragStart(localizedBlueprint, fingerOffset) },
                        onDragDelta = onDragDelta,
                        onDragEnd = onDragEnd
                )
            }
        }
    }
}

/**
 * A single draggable key preview with an optional caption; beyond its last known root position it
 * keeps no drag state.
 */
@Composable
fun PaletteItem(
        modifier: Modifier = Modifier,
        blueprint: KeyBlueprint,
        displayLabel: String = blueprint.name,
        scale: Float = 1.0f,
        onDragStart: (Offset) -> Unit,
        onDragDelta: (Offset) -> Unit,
        onDragEnd: () -> Unit
) {
    // 记录当前 PaletteItem 在根坐标系中的位置
    var selfPosition by remember { mutableStateOf(Offset.Zero) }

    // The width clamp of 48 to 80 dp bounds the touch area, and the position callback refreshes
    // selfPosition after each layout pass, so a drag start reads where the item currently sits.
    Column(
            modifier = modifier
                    // 限制宽度
                    .widthIn(min = 48.dp, max = 80.dp)
                    // 获取 PaletteItem 绝对位置
                    .onGloballyPositioned { coordinates -> selfPosition = coordinates.positionInRoot() }
                    .pointerInput(Unit) {
                        // Example: with the item at (100, 400) in root and the finger landing at
                        // (20, 10) inside it, onDragStart gets (120, 410). A move of (5, -3) then
                        // reaches onDragDelta only as a delta, and the caller's sum becomes (125,
                        // 407). Cancel is routed to onDragEnd as well, so the caller gets the same
                        // end signal whether the gesture finishes or is interrupted.
                        detectDragGestures(
                                onDragStart = { localDragOffset ->
                                    // 手指绝对位置 = 组件绝对位置 + 手指在组件内部的局部偏移
                                    val absoluteFingerStart = selfPosition + localDragOffset
                                    onDragStart(absoluteFingerStart)
                                },
                                onDragEnd = { onDragEnd() },
                                onDragCancel = { onDragEnd() },
                                onDrag = { change, dragAmount ->
                                    change.consume() // 消费事件，防止父控件处理
                                    onDragDelta(dragAmount)
                                }
                        )
                    },
            horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // 按键外观
        VirtualKeyVisual(
                visuals = blueprint.visuals
        )
        // 按键文字
        if (blueprint.name.isNotEmpty()) {
            // Caption visibility depends on blueprint.name, not displayLabel, so an empty name
            // also hides a caller-supplied label.
            Spacer(Modifier.height(4.dp))
            // maxLines of 2 with a 12 sp line height keeps long localized names within two lines
            // under the 80 dp width cap.
            Text(
                    text = displayLabel,
                    // 撑开底部文字空间
                    modifier = Modifier.fillMaxWidth(),
                    color = Color.Gray,
                    fontSize = 10.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 12.sp,
                    maxLines = 2
            )
        }
    }
}
