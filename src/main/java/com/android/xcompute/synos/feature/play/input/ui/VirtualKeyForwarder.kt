/*
 * Wraps onUpdateKey as a (VirtualKey) -> Unit class, passing each key through unchanged with no
 * filtering.
 */
package com.android.xcompute.synos.feature.play.input.ui

import com.android.xcompute.synos.core.model.input.VirtualKey

// Forwards virtual key updates to onUpdateKey
internal class VirtualKeyForwarder(
    private val onUpdateKey: (VirtualKey) -> Unit
) : (VirtualKey) -> Unit {
    override fun invoke(key: VirtualKey) {
        onUpdateKey(key)
    }
}
