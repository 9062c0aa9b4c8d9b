/*
 * Shared callback that does nothing when invoked, for the recent games section.
 */
package com.limelight.ui.library

internal val RecentGamesSectionNoOp: () -> Unit = { }
