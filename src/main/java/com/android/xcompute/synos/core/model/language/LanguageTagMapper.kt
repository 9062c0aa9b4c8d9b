/*
 * Reduces free-form tags or Locale objects to the exact tag of a supported AppLanguage, or to
 * null. Outside Chinese only the language code matters, so regions are discarded. For Chinese,
 * script and region choose between the Simplified and Traditional tags.
 */
package com.android.xcompute.synos.core.model.language

import java.util.Locale

object LanguageTagMapper {
    private val simplifiedChineseRegions = setOf("CN", "SG")
    private val traditionalChineseRegions = setOf("HK", "MO", "TW")

    /**
     * Underscores become hyphens so Java-style tags parse. For example, " pt_BR " trims to pt-BR,
     * which parses to language pt and returns pt.
     */
    fun normalize(languageTag: String?): String? {
        val rawTag = languageTag
            ?.trim()
            ?.replace('_', '-')
            ?.takeIf { it.isNotBlank() }
            ?: return null

        return normalizeLocale(Locale.forLanguageTag(rawTag))
    }

    fun normalizeLocale(locale: Locale?): String? {
        if (locale == null) {
            return null
        }

        val languageCode = locale.language
            .trim()
            .lowercase(Locale.ROOT)

        // A tag that forLanguageTag cannot parse yields an empty language, and und marks an
        // undetermined one; both give null.
        if (languageCode.isBlank() || languageCode == "und") {
            return null
        }

        return when (languageCode) {
            "en",
            "es",
            "fr",
            "de",
            "ru",
            "pt",
            "tr",
            "th",
            "ms" -> languageCode

            "zh" -> normalizeChinese(locale)

            else -> null
        }
    }

    // Script takes precedence over region; unknown regions fall back to Simplified Chinese.
    private fun normalizeChinese(locale: Locale): String {
        // Uppercasing makes these checks independent of Locale's casing. For example, zh-Hans-TW
        // returns zh-CN because the script is tested before the region.
        val script = locale.script.uppercase(Locale.ROOT)
        val country = locale.country.uppercase(Locale.ROOT)

        return when {
            script == "HANT" -> {
                AppLanguage.TraditionalChinese.languageTag
            }

            script == "HANS" -> {
                AppLanguage.SimplifiedChinese.languageTag
            }

            country in traditionalChineseRegions -> {
                AppLanguage.TraditionalChinese.languageTag
            }

            country in simplifiedChineseRegions -> {
                AppLanguage.SimplifiedChinese.languageTag
            }

            else -> {
                AppLanguage.SimplifiedChinese.languageTag
            }
        }
    }
}
