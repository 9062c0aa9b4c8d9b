/*
 * No-op (Boolean) -> Unit handler that ignores its argument entirely.
 */
package com.android.xcompute.synos.feature.play.input.ui

internal val EmptyBooleanHandler: (Boolean) -> Unit = {}
