package com.limelight.ui.hud

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.android.xcompute.synos.core.model.input.InputControlFamily
import com.android.xcompute.synos.feature.play.editor.logic.createDefaultKeyboardArrowDpadVirtualKey
import com.android.xcompute.synos.feature.play.viewmodel.state.PlayIntent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SynosVirtualControlsViewLayoutTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val prefs = context.getSharedPreferences("synos_virtual_controls", Context.MODE_PRIVATE)

    private fun openCustomLayout(): SynosVirtualControlsView =
        SynosVirtualControlsView(context).apply {
            selectControlProfile("custom_1", InputControlFamily.KeyboardMouse, isOfficial = false)
        }

    @Test
    fun anArrowKeyDpadKeepsItsMarkerWhenTheLayoutIsLoadedAndSavedAgain() {
        openCustomLayout().apply {
            handleEditorIntent(PlayIntent.AddKey(createDefaultKeyboardArrowDpadVirtualKey("Arrows")))
            saveLayout()
        }
        // A new view, as after the activity restarts, loads the layout and writes it back.
        openCustomLayout().saveLayout()

        val saved = prefs.getString("keys_profile_custom_1", null).orEmpty()
        assertTrue(saved, saved.contains("keyboard_arrow_dpad"))
    }

    @Test
    fun theCustomLayoutListOutlivesTheViewAndADroppedLayoutTakesItsKeys() {
        val first = LocalCustomProfile("custom_1", "Mine", InputControlFamily.KeyboardMouse)
        val second = LocalCustomProfile("custom_2", "Other", InputControlFamily.Gamepad)
        openCustomLayout().apply {
            handleEditorIntent(PlayIntent.AddKey(createDefaultKeyboardArrowDpadVirtualKey("Arrows")))
            saveLayout()
        }
        SynosVirtualControlsView.saveCustomProfiles(context, listOf(first, second))
        assertEquals(listOf(first, second), SynosVirtualControlsView.loadCustomProfiles(context))

        SynosVirtualControlsView.saveCustomProfiles(context, listOf(second))

        assertEquals(listOf(second), SynosVirtualControlsView.loadCustomProfiles(context))
        assertNull(prefs.getString("keys_profile_custom_1", null))
    }
}
