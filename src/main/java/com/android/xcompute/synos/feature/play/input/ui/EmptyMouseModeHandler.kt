/*
 * No-op handler that takes a MouseMode and ignores it.
 */
package com.android.xcompute.synos.feature.play.input.ui

import com.android.xcompute.synos.core.model.input.MouseMode

internal val EmptyMouseModeHandler: (MouseMode) -> Unit = {}
