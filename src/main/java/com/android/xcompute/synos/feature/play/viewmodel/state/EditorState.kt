package com.android.xcompute.synos.feature.play.viewmodel.state

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntSize
import com.android.xcompute.synos.core.model.input.KeyBlueprint
import com.android.xcompute.synos.feature.play.editor.model.DraggingState
import com.android.xcompute.synos.feature.play.editor.model.EditorMode
import com.android.xcompute.synos.feature.play.editor.model.EditorToolBarState
import com.android.xcompute.synos.feature.play.editor.model.KeyPaletteState

/** Editor 子模块状态（mode/active/tool/drag/screen/combo/roulette）。 */
data class EditorState(
    val mode: EditorMode = EditorMode.Keyboard,
    val isActive: Boolean = false,
    val toolbarState: EditorToolBarState = EditorToolBarState.None,
    val paletteState: KeyPaletteState = KeyPaletteState.None,
    val isToolBarExpanded: Boolean = true,
    val dragging: DraggingState? = null,
    val selectedKeyId: String? = null,
    private val keyConfig: KeyConfigState = KeyConfigState(),
    val screenSize: IntSize = IntSize.Zero,
    val density: Float = 1f,
    val comboBuilder: List<KeyBlueprint> = emptyList(),
    val rouletteBuilder: List<KeyBlueprint> = emptyList(),
    val rouletteCenter: Offset? = null,
)
