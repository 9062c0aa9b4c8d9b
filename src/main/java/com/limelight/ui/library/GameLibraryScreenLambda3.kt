package com.limelight.ui.library

/**
 * Stateless no-op callback; one shared INSTANCE serves every caller.
 */
class GameLibraryScreenLambda3 : Function0<Unit> {
    companion object {
        val INSTANCE = GameLibraryScreenLambda3()
    }

    override fun invoke() {
    }
}
