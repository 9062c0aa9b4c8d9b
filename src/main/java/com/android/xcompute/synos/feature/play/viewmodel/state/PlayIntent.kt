/*
 * Declares the intents as a nested sealed hierarchy, so a handler can match a whole group, such as
 * any Editor.Dragging, or a single case, and a when over the hierarchy is checked for
 * completeness. Screen info and key additions sit at the top level; editor mode, toolbar, drag and
 * builder actions sit under Editor.
 */
package com.android.xcompute.synos.feature.play.viewmodel.state

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntSize
import com.android.xcompute.synos.core.model.input.KeyBlueprint
import com.android.xcompute.synos.core.model.input.VirtualKey
import com.android.xcompute.synos.feature.play.editor.model.KeyPaletteState

/** What the play screen's editor layers ask the controls view to do. */
sealed interface PlayIntent {
    /**
     * The size travels with its density, so a handler can convert between pixels and dp from this
     * one intent.
     */
    data class UpdateScreenInfo(val size: IntSize, val density: Float) : PlayIntent
    data class AddKey(val key: VirtualKey) : PlayIntent

    sealed interface Editor : PlayIntent {
        sealed interface Mode : Editor {
            data object Exit : Mode
        }

        sealed interface Toolbar : Editor {
            data object Toggle : Toolbar
            data object EnterMain : Toolbar
            data class SwitchTab(val targetPalette: KeyPaletteState) : Toolbar
            data object ResetLayout : Toolbar
        }

        /**
         * A drag is a Start with the blueprint and position, then Moves carrying deltas, then an
         * End with the drop position.
         */
        sealed interface Dragging : Editor {
            data class Start(val blueprint: KeyBlueprint, val pos: Offset) : Dragging
            data class Move(val delta: Offset) : Dragging
            data class End(val dropPos: Offset) : Dragging
        }

        sealed interface Builder : Editor {
            sealed interface Combo : Builder {
                data class Add(val blueprint: KeyBlueprint) : Combo
                /**
                 * Removes the entry at this index in the combo being built.
                 */
                data class Remove(val index: Int) : Combo
                data object Clear : Combo
            }

            sealed interface Roulette : Builder {
                data class Add(val blueprint: KeyBlueprint) : Roulette
                /**
                 * Removes the entry at this index in the roulette being built.
                 */
                data class Remove(val index: Int) : Roulette
                data class UpdateCenter(val center: Offset) : Roulette
                data object Create : Roulette
            }
        }
    }

    sealed interface Profile : PlayIntent {
        data object RequestSaveDraft : Profile
    }

    sealed interface Overlay : PlayIntent {
        data class ToggleLayoutProfileActionDialog(val visible: Boolean) : Overlay
    }
}
