package com.limelight.ui.hud

import com.android.xcompute.synos.feature.play.viewmodel.state.InputUiSettings

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Function reference to GameHudComposeView.applySynosInputSettings with one InputUiSettings
 * argument. The signature string must match that method's JVM descriptor.
 */
private class ApplySynosInputSettingsReference(receiver: Any) : FunctionReferenceImpl(
    1,
    receiver,
    GameHudComposeView::class.java,
    "applySynosInputSettings",
    "applySynosInputSettings(Lcom/android/xcompute/synos/feature/play/viewmodel/state/InputUiSettings;)V",
    0
), (InputUiSettings) -> Unit {
    /**
     * receiver must be a GameHudComposeView, or this cast throws ClassCastException.
     */
    override fun invoke(p0: InputUiSettings) {
        (receiver as GameHudComposeView).applySynosInputSettings(p0)
    }
}
