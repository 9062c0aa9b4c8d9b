/*
 * Callback that takes a VirtualKey press and discards it, so nothing is sent.
 */
package com.android.xcompute.synos.feature.play.input.ui

import com.android.xcompute.synos.core.model.input.VirtualKey

private object VirtualKeyPressIgnorer : (VirtualKey) -> Unit {
    override fun invoke(key: VirtualKey) = Unit
}
