package com.limelight.ui.subscription

/**
 * Ignores the settled flag, for hosts that require a callback but should do nothing.
 */
internal object MemberCenterRouteBooleanCallback : (Boolean) -> Unit {
    override fun invoke(isAuthenticated: Boolean) = Unit
}
