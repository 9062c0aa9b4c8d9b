package com.limelight.ui.subscription

/**
 * Ignores the authentication flag, for places that require a callback but should do nothing.
 */
private object MemberCenterRouteBooleanCallback : (Boolean) -> Unit {
    override fun invoke(isAuthenticated: Boolean) = Unit
}
