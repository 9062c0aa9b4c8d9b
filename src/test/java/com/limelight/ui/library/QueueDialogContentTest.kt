/*
 * Robolectric Compose test of QueueDialogContent, composed from a single mutable QueueDialogState.
 * The test moves the status through queueing, ready and expired, clicking the action each status
 * shows. Each click records a name, so the final list proves every button reached its own
 * callback, in order.
 */
package com.limelight.ui.library

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.limelight.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QueueDialogContentTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * The dialog state needs a game item; the test checks none of its fields.
     */
    private val game = GameLibraryItem(
        101, "star-harbor", "Star Harbor", "", "", "", emptyList(), true, false, "1920x1080", 60, 9001, "", 0, 0, 0,
    )

    @Test
    fun eachStatusOffersItsOwnAction() {
        val state = mutableStateOf(QueueDialogState(game, "queueing", "qt_1", position = 0, estimatedWaitSeconds = 90))
        val calls = mutableListOf<String>()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        activity.get().setContent {
            // QueueDialogContent returns a composable, and the trailing call invokes it at once so
            // the dialog body is what gets composed.
            QueueDialogContent(
                state = state.value,
                onCancel = { calls += "cancel" },
                onCollapse = { calls += "collapse" },
                onOpenCheckout = { calls += "checkout" },
                onStart = { calls += "start" },
                onRestart = { calls += "restart" },
            )()
        }
        // A position of 0 is shown as the first place.
        composeRule.onNodeWithText(context.getString(R.string.cloud_game_queue_position, 1)).assertExists()
        composeRule.onNodeWithText(context.getString(R.string.cloud_game_queue_skip_with_membership)).performClick()

        // Writing state.value recomposes the dialog. 45 seconds is shown as 00:45, with minutes
        // and seconds padded to two digits.
        state.value = state.value.copy(status = "ready", estimatedWaitSeconds = 45)
        composeRule.onNodeWithText("00:45").assertExists()
        composeRule.onNodeWithText(context.getString(R.string.cloud_game_queue_start_now)).performClick()

        state.value = state.value.copy(status = "expired")
        composeRule.onNodeWithText(context.getString(R.string.cloud_game_queue_restart)).performClick()
        // Cancel is clicked while the status is expired. The list asserted below is in click
        // order, so this comes last.
        composeRule.onNodeWithText(context.getString(R.string.cloud_game_queue_cancel)).performClick()

        assertEquals(listOf("checkout", "start", "restart", "cancel"), calls)
        activity.pause().stop().destroy()
    }
}
