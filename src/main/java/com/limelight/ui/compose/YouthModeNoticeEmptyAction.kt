/*
 * A shared no-op callback for slots where an action must do nothing.
 */
package com.limelight.ui.compose

internal val YouthModeNoticeEmptyAction: () -> Unit = {}
