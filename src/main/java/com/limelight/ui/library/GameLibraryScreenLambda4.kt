package com.limelight.ui.library

/**
 * Stateless no-op callback; one shared INSTANCE serves every caller.
 */
class GameLibraryScreenLambda4 : Function0<Unit> {
    companion object {
        val INSTANCE = GameLibraryScreenLambda4()
    }

    override fun invoke() {
    }
}
