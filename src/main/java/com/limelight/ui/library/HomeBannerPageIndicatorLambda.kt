/*
 * A shared no-argument function whose invoke does nothing when called.
 */
package com.limelight.ui.library

class HomeBannerPageIndicatorLambda : Function0<Unit> {
    companion object {
        val INSTANCE = HomeBannerPageIndicatorLambda()
    }

    override fun invoke() {
    }
}
