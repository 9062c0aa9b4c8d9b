/*
 * Shared no-op () -> Unit lambda; invoking it has no effect.
 */
package com.android.xcompute.synos.feature.play.input.ui

internal val EmptyAction4: () -> Unit = {}
