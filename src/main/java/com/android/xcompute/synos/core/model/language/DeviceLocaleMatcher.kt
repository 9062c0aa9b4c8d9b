/*
 * Returns the first system tag that resolves to a supported AppLanguage, else English, including
 * for null or empty input.
 */
package com.android.xcompute.synos.core.model.language

object DeviceLocaleMatcher {
    fun match(systemLanguageTags: Iterable<String>?): AppLanguage {
        return systemLanguageTags
            ?.asSequence()
            ?.mapNotNull(AppLanguage::fromLanguageTagOrNull)
            ?.firstOrNull()
            ?: AppLanguage.default
    }
}
