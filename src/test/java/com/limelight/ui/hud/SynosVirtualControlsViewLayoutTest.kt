/*
 * Robolectric tests of how SynosVirtualControlsView saves layouts for the non-official custom
 * profile custom_1 under the keyboard-and-mouse family. Each test drives one or more views through
 * handleEditorIntent, saveLayout or the companion profile helpers. It then reads the raw JSON
 * stored under keys_profile_custom_1 in the synos_virtual_controls preferences. Because every view
 * and the test read the same preferences, one view's save is what the next view loads.
 */
package com.limelight.ui.hud

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.android.xcompute.synos.core.model.input.InputControlFamily
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntSize
import com.android.xcompute.synos.feature.play.editor.logic.createDefaultKeyboardArrowDpadVirtualKey
import com.android.xcompute.synos.feature.play.editor.logic.createKeyboardKeyBlueprint
import com.android.xcompute.synos.feature.play.editor.model.KeyPaletteState
import org.json.JSONArray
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

    /**
     * Each call builds a fresh view and selects the same profile. Two calls therefore act like two
     * sessions sharing one stored layout, which is what the round-trip test relies on.
     */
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

        // orEmpty turns a missing entry into an empty string, so a missing layout fails the check
        // below rather than throwing. The saved text doubles as the assertion message, showing
        // what was actually written.
        val saved = prefs.getString("keys_profile_custom_1", null).orEmpty()
        assertTrue(saved, saved.contains("keyboard_arrow_dpad"))
    }

    @Test
    fun aDroppedCustomLayoutTakesItsKeys() {
        val first = LocalCustomProfile("custom_1", "Mine", InputControlFamily.KeyboardMouse)
        val second = LocalCustomProfile("custom_2", "Other", InputControlFamily.Gamepad)
        openCustomLayout().apply {
            handleEditorIntent(PlayIntent.AddKey(createDefaultKeyboardArrowDpadVirtualKey("Arrows")))
            saveLayout()
        }
        // Saving both profiles and then only the second is what drops custom_1. The assertions
        // expect the dropped profile's stored keys to be removed along with its list entry.
        SynosVirtualControlsView.saveCustomProfiles(context, listOf(first, second))

        SynosVirtualControlsView.saveCustomProfiles(context, listOf(second))

        assertEquals(listOf(second), SynosVirtualControlsView.loadCustomProfiles(context))
        assertNull(prefs.getString("keys_profile_custom_1", null))
    }

    @Test
    fun keysDraggedFromThePaletteLandOnScreenAndInTheRoulette() {
        openCustomLayout().apply {
            enterCurrentEditor()
            // A 1000 by 500 screen at density 1 is the size that drop positions are divided by
            // when stored.
            handleEditorIntent(PlayIntent.UpdateScreenInfo(IntSize(1000, 500), 1f))
            // The drag starts at (100,100), moves, and ends at (250,125). The stored x and y are
            // expected to be 0.25, which is 250/1000 and 125/500. So only the end point, divided
            // by the screen size, decides the position.
            handleEditorIntent(PlayIntent.Editor.Dragging.Start(createKeyboardKeyBlueprint(29, "A"), Offset(100f, 100f)))
            handleEditorIntent(PlayIntent.Editor.Dragging.Move(Offset(150f, 25f)))
            handleEditorIntent(PlayIntent.Editor.Dragging.End(Offset(250f, 125f)))
            // On the roulette tab the next drop goes into the roulette being built, not onto the
            // screen. Create then turns it into one key whose mapping kind is roulette.
            handleEditorIntent(PlayIntent.Editor.Toolbar.SwitchTab(KeyPaletteState.Roulette))
            handleEditorIntent(PlayIntent.Editor.Dragging.Start(createKeyboardKeyBlueprint(47, "S"), Offset(0f, 0f)))
            handleEditorIntent(PlayIntent.Editor.Dragging.End(Offset(510f, 240f)))
            handleEditorIntent(PlayIntent.Editor.Builder.Roulette.Create)
            // This intent is what writes the layout here. The preferences read below therefore
            // reflect the editor state only as of this save.
            handleEditorIntent(PlayIntent.Profile.RequestSaveDraft)
        }

        val saved = JSONArray(prefs.getString("keys_profile_custom_1", null))
        val keys = List(saved.length()) { saved.getJSONObject(it) }
        val dropped = keys.single { it.getString("name") == "A" }
        assertEquals(0.25, dropped.getDouble("x"), 0.001)
        assertEquals(0.25, dropped.getDouble("y"), 0.001)
        // single fails if no roulette key or more than one was saved, so this also checks that
        // exactly one was created.
        val roulette = keys.single { it.getJSONObject("mapping").getString("kind") == "roulette" }
        assertTrue(roulette.toString(), roulette.getJSONObject("mapping").toString().contains("\"S\""))
    }
}
