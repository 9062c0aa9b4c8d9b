/*
 * Forwards each PlayIntent it receives to the view's handleEditorIntent, so it can be passed as a
 * plain function.
 */
package com.limelight.ui.hud

import com.android.xcompute.synos.feature.play.viewmodel.state.PlayIntent

internal class EditorIntentForwarder(
    private val view: SynosVirtualControlsView,
) : (PlayIntent) -> Unit {
    override fun invoke(intent: PlayIntent) = view.handleEditorIntent(intent)
}
