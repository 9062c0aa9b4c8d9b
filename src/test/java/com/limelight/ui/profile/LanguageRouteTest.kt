package com.limelight.ui.profile

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.android.xcompute.synos.core.model.language.AppLanguage
import com.limelight.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LanguageRouteTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun pickingALanguageStoresItForTheApp() {
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
            .setContent { LanguageRoute(onBack = {}) }

        composeRule.onNodeWithText(AppLanguage.SimplifiedChinese.nativeName).performClick()
        composeRule.onNodeWithText(context.getString(R.string.language_switch_dialog_confirm)).performClick()
        composeRule.waitForIdle()

        assertEquals(AppLanguage.SimplifiedChinese, SynosLanguageStore.getCurrentAppLanguage(context))
        assertFalse(SynosLanguageStore.isFollowingSystem(context))
    }
}
