/*
 * Zero-argument callback object; invoking it does nothing and returns Unit.
 */
package com.android.xcompute.synos.feature.play.input.ui

private object GameVirtualInputNoOpFirst : () -> Unit {
    override fun invoke() = Unit
}
