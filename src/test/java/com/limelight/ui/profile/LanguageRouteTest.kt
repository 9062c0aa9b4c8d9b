package com.limelight.ui.profile

import android.app.LocaleManager
import android.content.Context
import android.content.res.Configuration
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.android.xcompute.synos.core.model.language.AppLanguage
import com.limelight.R
import com.limelight.backend.CentralControlClient
import org.junit.Assert.assertEquals
import org.junit.After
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

    @After
    fun followTheSystemAgain() {
        // The backend's UI language is static and outlives this test.
        SynosLanguageStore.setFollowSystem(context)
    }

    @Test
    fun pickingALanguageStoresItForTheAppAndItsScreens() {
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
            .setContent { LanguageRoute(onBack = {}) }

        composeRule.onNodeWithText(AppLanguage.TraditionalChinese.nativeName).performClick()
        composeRule.onNodeWithText(context.getString(R.string.language_switch_dialog_confirm)).performClick()
        composeRule.waitForIdle()

        assertEquals(AppLanguage.TraditionalChinese, SynosLanguageStore.getCurrentAppLanguage(context))
        assertFalse(SynosLanguageStore.isFollowingSystem(context))

        // The system hands the app's locales to its activities; Robolectric only keeps them, so
        // the test hands them on. The page then reads in the chosen language.
        val appLocales = context.getSystemService(LocaleManager::class.java)!!.applicationLocales
        val resources = context.resources
        resources.updateConfiguration(Configuration(resources.configuration).apply { setLocales(appLocales) }, resources.displayMetrics)
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
            .setContent { LanguageRoute(onBack = {}) }
        composeRule.onNodeWithText("語言").assertExists()

        // A restart: the clients forget the tag, and the activity's base context brings it back.
        CentralControlClient.setUiLanguageTag(null)
        SynosLanguageStore.wrapContext(context)
        assertEquals("云游戏节点不可用。", CentralControlClient.buildBusinessMessage("host_unavailable", ""))
    }
}
