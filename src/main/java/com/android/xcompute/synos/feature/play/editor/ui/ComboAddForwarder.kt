/*
 * Adapts a plain blueprint callback to the shared intent sink by wrapping each blueprint in a
 * combo add intent, so the calling UI only needs a blueprint-taking function.
 */
package com.android.xcompute.synos.feature.play.editor.ui

import com.android.xcompute.synos.core.model.input.KeyBlueprint
import com.android.xcompute.synos.feature.play.viewmodel.state.PlayIntent

/** Forwards a new combo blueprint to [PlayIntent.Editor.Builder.Combo.Add]. */
internal class ComboAddForwarder(private val onIntent: (PlayIntent) -> Unit) : (KeyBlueprint) -> Unit {
    /**
     * No state is kept, so every call forwards exactly one intent.
     */
    override fun invoke(blueprint: KeyBlueprint) {
        onIntent(PlayIntent.Editor.Builder.Combo.Add(blueprint))
    }
}
