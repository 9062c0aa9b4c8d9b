/*
 * Lists the supported app languages, each with a language tag, a resource qualifier and a name
 * written in that language. Lookup by tag first passes the input through
 * LanguageTagMapper.normalize, which reduces region and script variants to one of these tags. The
 * result is then matched case-insensitively in a map keyed by lowercase tag.
 */
package com.android.xcompute.synos.core.model.language

import java.util.Locale

enum class AppLanguage(
    val languageTag: String,
    private val resourceQualifier: String,
    val nativeName: String
) {
    English(
        languageTag = "en",
        resourceQualifier = "values",
        nativeName = "English"
    ),
    SimplifiedChinese(
        languageTag = "zh-CN",
        resourceQualifier = "values-zh-rCN",
        nativeName = "简体中文"
    ),
    TraditionalChinese(
        languageTag = "zh-Hant",
        resourceQualifier = "values-b+zh+Hant",
        nativeName = "繁體中文"
    ),
    Spanish(
        languageTag = "es",
        resourceQualifier = "values-es",
        nativeName = "Español"
    ),
    French(
        languageTag = "fr",
        resourceQualifier = "values-fr",
        nativeName = "Français"
    ),
    German(
        languageTag = "de",
        resourceQualifier = "values-de",
        nativeName = "Deutsch"
    ),
    Russian(
        languageTag = "ru",
        resourceQualifier = "values-ru",
        nativeName = "Русский"
    ),
    Portuguese(
        languageTag = "pt",
        resourceQualifier = "values-pt",
        nativeName = "Português"
    ),
    Turkish(
        languageTag = "tr",
        resourceQualifier = "values-tr",
        nativeName = "Türkçe"
    ),
    Thai(
        languageTag = "th",
        resourceQualifier = "values-th",
        nativeName = "ไทย"
    ),
    Malay(
        languageTag = "ms",
        resourceQualifier = "values-ms",
        nativeName = "Bahasa Melayu"
    );

    /**
     * Parsed from languageTag on each read; for example, zh-Hant gives language zh, script Hant
     * and no country.
     */
    val locale: Locale
        get() = Locale.forLanguageTag(languageTag)

    companion object {
        val default: AppLanguage = English

        // Kept in declaration order, so English comes first.
        val supported: List<AppLanguage> = entries

        // Keys are lowercase tags such as zh-cn and zh-hant. Every tag differs, so associateBy
        // drops no entry.
        private val byTag = supported.associateBy {
            it.languageTag.lowercase(Locale.ROOT)
        }

        // Returns null for null, blank or unsupported input. For example, zh_TW normalizes to
        // zh-Hant, which is lowercased to zh-hant and finds TraditionalChinese. Lowercasing is
        // needed because normalize returns mixed-case tags such as zh-CN.
        fun fromLanguageTagOrNull(languageTag: String?): AppLanguage? {
            return LanguageTagMapper.normalize(languageTag)
                ?.let { byTag[it.lowercase(Locale.ROOT)] }
        }
    }
}
