/*
 * No-op handler that takes a VirtualKey and ignores it.
 */
package com.android.xcompute.synos.feature.play.input.ui

import com.android.xcompute.synos.core.model.input.VirtualKey

internal val EmptyVirtualKeyHandler: (VirtualKey) -> Unit = {}
