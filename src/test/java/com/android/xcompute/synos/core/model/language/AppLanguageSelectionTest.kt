/*
 * Checks how language tags resolve to the app's supported languages. A stored tag becomes either
 * one specific language or the follow-system choice. LanguageTagMapper.normalize reduces raw tags,
 * where script outranks region for Chinese. DeviceLocaleMatcher takes the first device locale that
 * resolves. Every check calls these objects statically and keeps no state between tests.
 */
package com.android.xcompute.synos.core.model.language

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class AppLanguageSelectionTest {
    @Test
    fun storedTagsMapToTheirLanguageOrFollowTheSystem() {
        assertEquals(AppLanguageSelection.Specific(AppLanguage.Spanish), AppLanguageSelection.fromStoredLanguageTag("es"))
        assertEquals(AppLanguageSelection.FollowSystem, AppLanguageSelection.fromStoredLanguageTag(null))
        // "ja" does not resolve to a supported language, so it falls back to following the system
        // just as a missing tag does.
        assertEquals(AppLanguageSelection.FollowSystem, AppLanguageSelection.fromStoredLanguageTag("ja"))
    }

    @Test
    fun chineseScriptWinsOverRegionAndUnknownRegionsAreSimplified() {
        // Script decides first: Hans gives zh-CN and Hant gives zh-Hant, even with a CN region.
        // Only without a script does the region count, and an unlisted region such as US falls
        // back to zh-CN.
        assertEquals("zh-Hant", LanguageTagMapper.normalize("zh_TW"))
        assertEquals("zh-CN", LanguageTagMapper.normalize("zh-Hans-HK"))
        assertEquals("zh-Hant", LanguageTagMapper.normalize("zh-Hant-CN"))
        assertEquals("zh-CN", LanguageTagMapper.normalize("zh-US"))
        // Matching ignores case, and a MO region resolves to Traditional Chinese.
        assertEquals(AppLanguage.TraditionalChinese, AppLanguage.fromLanguageTagOrNull("ZH-mo"))
    }

    @Test
    fun regionsAreDroppedAndUnusableTagsGiveNull() {
        // Surrounding spaces and an underscore separator are accepted, and the BR region is
        // dropped.
        assertEquals(AppLanguage.Portuguese, AppLanguage.fromLanguageTagOrNull(" pt_BR "))
        assertNull(LanguageTagMapper.normalize("   "))
        assertNull(LanguageTagMapper.normalize("und"))
        // Blank input, the undetermined tag and an unsupported language all give null rather than
        // a default.
        assertNull(LanguageTagMapper.normalize("ja-JP"))
    }

    @Test
    fun firstSupportedDeviceLocaleWinsElseEnglish() {
        assertEquals(AppLanguage.French, DeviceLocaleMatcher.match(listOf("ja-JP", "fr-CA", "de-DE")))
        // An empty entry is skipped like an unsupported one, and with no match the result is
        // English.
        assertEquals(AppLanguage.English, DeviceLocaleMatcher.match(listOf("ja-JP", "")))
        assertEquals(AppLanguage.English, DeviceLocaleMatcher.match(null))
    }
}
