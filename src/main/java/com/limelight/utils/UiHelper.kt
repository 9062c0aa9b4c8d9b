package com.limelight.utils

import android.app.Activity
import android.content.res.Configuration
import android.os.Build
import android.preference.PreferenceManager
import com.android.xcompute.synos.core.model.language.AppLanguageSelection

object UiHelper {
    /**
     * Applies the language stored under "list_languages" to the activity's resources. From API 33
     * the system applies the per-app locale itself, and "default" (or no value) follows the system.
     */
    fun setLocale(activity: Activity) {
        if (Build.VERSION.SDK_INT >= 33) return
        val storedTag = PreferenceManager.getDefaultSharedPreferences(activity)
            .getString("list_languages", "default")
            ?.takeUnless { it == "default" }
        val language = AppLanguageSelection.fromStoredLanguageTag(storedTag).appLanguageOrNull ?: return
        val resources = activity.resources
        val configuration = Configuration(resources.configuration).apply { setLocale(language.locale) }
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }
}
