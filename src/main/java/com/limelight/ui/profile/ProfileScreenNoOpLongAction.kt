/*
 * Singleton callback taking a Long; the value is discarded unused.
 */
package com.limelight.ui.profile

internal object ProfileScreenNoOpLongAction : (Long) -> Unit {
    override fun invoke(value: Long) {
    }
}
