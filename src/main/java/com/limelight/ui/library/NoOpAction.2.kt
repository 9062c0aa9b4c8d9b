package com.limelight.ui.library

/**
 * One shared do-nothing action of type () -> Unit.
 */
private val NoOpAction = {}
