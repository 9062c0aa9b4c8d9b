/*
 * Runs the save list screen against BackendStandIn with the demo user. The test deletes a save
 * through the confirmation dialog and expects the success text, the empty state and an empty save
 * list from the backend.
 */
package com.limelight.ui.saves

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.limelight.R
import com.limelight.backend.CloudGameV1Client
import com.limelight.testing.StandInSession
import com.limelight.testing.waitForText
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class SaveListRouteTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()

    @get:Rule
    val session = StandInSession()

    private var activity: ActivityController<ComponentActivity>? = null
    private val context: Context = ApplicationProvider.getApplicationContext()

    @After
    fun destroyActivity() {
        activity?.pause()?.stop()?.destroy()
    }

    @Test
    fun listsTheSavesAndDeletesOneAfterConfirmation() {
        val controller = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        activity = controller
        controller.get().setContent {
            SaveListRoute(onBack = {})
        }
        composeRule.waitForText("Star Harbor")

        val delete = context.getString(R.string.cloud_save_delete_action)
        // The first click opens the confirm dialog. The dialog's button carries the same text and
        // is the last such node, so it is the one clicked next.
        composeRule.onAllNodes(hasText(delete)).onLast().performClick()
        composeRule.waitForText(context.getString(R.string.cloud_save_delete_confirm_title))
        composeRule.onAllNodes(hasText(delete)).onLast().performClick()

        composeRule.waitForText(context.getString(R.string.cloud_save_delete_success))
        composeRule.waitForText(context.getString(R.string.cloud_game_saves_empty_title))
        assertTrue(CloudGameV1Client().saves.isEmpty())
    }
}
