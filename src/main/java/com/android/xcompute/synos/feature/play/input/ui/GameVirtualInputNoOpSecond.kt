/*
 * Another zero-argument callback object whose invocation does nothing and returns Unit.
 */
package com.android.xcompute.synos.feature.play.input.ui

private object GameVirtualInputNoOpSecond : () -> Unit {
    override fun invoke() = Unit
}
