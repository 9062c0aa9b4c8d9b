package com.limelight.ui.compose

/**
 * This is a shared callback that does nothing when invoked.
 */
private val YouthModeNoticeEmptyAction: () -> Unit = {}
