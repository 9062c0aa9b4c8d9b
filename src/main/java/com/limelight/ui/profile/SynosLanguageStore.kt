/*
 * Stores and applies the user's UI language choice, with a different path for each API level. On
 * API 33 and up the per-app locale held by LocaleManager decides the language, and the
 * "list_languages" preference is kept at "default". Below 33 the preference holds the language
 * tag, and the locale is applied by setting the default Locale and building a matching resource
 * Configuration. Reads check the system per-app locale first and then the preference. Each setter
 * and wrapContext also pass the chosen tag, or null, to CentralControlClient.
 */
package com.limelight.ui.profile

import android.app.LocaleManager
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.LocaleList
import android.preference.PreferenceManager

import com.android.xcompute.synos.core.model.language.AppLanguage
import com.android.xcompute.synos.core.model.language.AppLanguageSelection
import com.android.xcompute.synos.core.model.language.DeviceLocaleMatcher
import com.limelight.backend.CentralControlClient

import java.util.Locale

object SynosLanguageStore {
    fun wrapContext(context: Context): Context {
        // The clients' messages follow the stored choice after a restart as well, not only after
        // a pick on the language page.
        CentralControlClient.setUiLanguageTag(getCurrentSelection(context).appLanguageOrNull?.languageTag)
        // On API 33 and up the context is returned unchanged, because the per-app locale set
        // through LocaleManager is left to the system.
        if (Build.VERSION.SDK_INT >= 33) return context
        // Following the system means there is no language to force, so the context stays as it is.
        val language = getCurrentSelection(context).appLanguageOrNull ?: return context
        return createLegacyLocaleContext(context, language)
    }

    /**
     * An explicit choice wins. Otherwise DeviceLocaleMatcher picks a language from the device's
     * locale tags, so a language is returned even while following the system.
     */
    fun getCurrentAppLanguage(context: Context): AppLanguage =
        getCurrentSelection(context).appLanguageOrNull
            ?: DeviceLocaleMatcher.match(getDeviceLocales(context))

    fun isFollowingSystem(context: Context): Boolean =
        getCurrentSelection(context) == AppLanguageSelection.FollowSystem

    fun setFollowSystem(context: Context) {
        if (Build.VERSION.SDK_INT >= 33) {
            context.getSystemService(LocaleManager::class.java)!!
                .applicationLocales = LocaleList.getEmptyLocaleList()
        }
        CentralControlClient.setUiLanguageTag(null)
        // "default" is the value getCurrentSelection treats as no stored choice.
        setStoredLanguageTag(context, "default")
    }

    fun setAppLanguage(context: Context, language: AppLanguage) {
        CentralControlClient.setUiLanguageTag(language.languageTag)
        if (Build.VERSION.SDK_INT >= 33) {
            // The system keeps the per-app locale, so the stored preference is reset
            context.getSystemService(LocaleManager::class.java)!!
                .applicationLocales = LocaleList.forLanguageTags(language.languageTag)
            setStoredLanguageTag(context, "default")
            return
        }
        setStoredLanguageTag(context, language.languageTag)
        // Below 33 the preference is the only record of the choice, so it is written before the
        // current Resources are updated in place.
        applyLegacyLocale(context, language)
    }

    private fun getCurrentSelection(context: Context): AppLanguageSelection {
        // A per-app locale from the system takes precedence over the preference.
        readSystemAppLocaleSelection(context)?.let { return it }
        val storedLanguage = PreferenceManager.getDefaultSharedPreferences(context)
            .getString(
                "list_languages",
                "default"
            )
            ?.takeUnless { it == "default" }
        return AppLanguageSelection.fromStoredLanguageTag(storedLanguage)
    }

    private fun readSystemAppLocaleSelection(context: Context): AppLanguageSelection? {
        if (Build.VERSION.SDK_INT < 33) return null
        val locales = context.getSystemService(LocaleManager::class.java)!!.applicationLocales
        // An empty list means no per-app locale is set, so the caller falls back to the
        // preference. Only the first locale is used.
        if (locales.isEmpty) return null
        return AppLanguageSelection.fromStoredLanguageTag(locales[0]?.toLanguageTag())
    }

    private fun setStoredLanguageTag(context: Context, languageTag: String) {
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
            .putString("list_languages", languageTag)
            .apply()
    }

    private fun applyLegacyLocale(context: Context, language: AppLanguage) {
        val locale = language.locale
        Locale.setDefault(locale)
        val resources = context.resources
        // This mutates the existing Resources of the given context, whereas
        // createLegacyLocaleContext builds a new context and leaves the original alone.
        resources.updateConfiguration(
            legacyLocaleConfiguration(resources.configuration, locale),
            resources.displayMetrics,
        )
    }

    private fun createLegacyLocaleContext(context: Context, language: AppLanguage): Context {
        val locale = language.locale
        Locale.setDefault(locale)
        return context.createConfigurationContext(
            legacyLocaleConfiguration(context.resources.configuration, locale)
        )
    }

    private fun legacyLocaleConfiguration(
        source: Configuration,
        locale: Locale,
    ): Configuration =
        Configuration(source).apply {
            setLocales(LocaleList(locale))
            // Layout direction follows the locale, so right-to-left locales mirror the layout.
            setLayoutDirection(locale)
        }

    private fun getDeviceLocales(context: Context): List<String> {
        val list = context.resources.configuration.locales
        return buildList {
            for (index in 0 until list.size()) {
                // A null entry becomes an empty string, so the list always has one tag per device
                // locale.
                add(list[index]?.toLanguageTag().orEmpty())
            }
        }
    }
}
