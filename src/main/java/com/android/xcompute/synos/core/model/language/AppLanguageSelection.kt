/*
 * Models the user's language choice as either following the system or naming one AppLanguage, and
 * rebuilds that choice from a stored tag.
 */
package com.android.xcompute.synos.core.model.language

sealed interface AppLanguageSelection {
    data object FollowSystem : AppLanguageSelection {
        override val appLanguageOrNull: AppLanguage? = null
    }

    data class Specific(
        val appLanguage: AppLanguage
    ) : AppLanguageSelection {
        private val storedLanguageTag: String = appLanguage.languageTag

        /**
         * Narrowed to a non-null type, so callers holding a Specific need no null check.
         */
        override val appLanguageOrNull: AppLanguage = appLanguage
    }

    val appLanguageOrNull: AppLanguage?

    companion object {
        // A null tag, or any tag that does not map to a supported language, gives FollowSystem
        // rather than an error.
        fun fromStoredLanguageTag(storedLanguageTag: String?): AppLanguageSelection {
            val appLanguage = AppLanguage.fromLanguageTagOrNull(storedLanguageTag)
            return if (appLanguage != null) {
                Specific(appLanguage)
            } else {
                FollowSystem
            }
        }
    }
}
