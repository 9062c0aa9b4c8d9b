package com.limelight.ui.saves

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.limelight.R
import com.limelight.backend.CentralControlClient
import com.limelight.backend.CloudGameV1Client
import com.limelight.stub.BackendStandIn
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class SaveListRouteTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()

    private lateinit var backend: BackendStandIn
    private var activity: ActivityController<ComponentActivity>? = null
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun signIn() {
        backend = BackendStandIn.start()
        CentralControlClient.setBaseUrl(backend.baseUrl())
        CloudGameV1Client.setBaseUrl(backend.baseUrl())
        CloudGameV1Client.clearAccessTokenOverride()
        CentralControlClient().login("demo", "demo-pass", null)
    }

    @After
    fun stopBackend() {
        activity?.pause()?.stop()?.destroy()
        backend.close()
        CentralControlClient.clearAccessToken()
        CloudGameV1Client.clearAccessTokenOverride()
    }

    @Test
    fun listsTheSavesAndDeletesOneAfterConfirmation() {
        val controller = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        activity = controller
        controller.get().setContent {
            SaveListRoute(onBack = {})
        }
        composeRule.waitUntilAtLeastOneExists(hasText("Star Harbor"), 10_000)

        val delete = context.getString(R.string.cloud_save_delete_action)
        composeRule.onAllNodes(hasText(delete)).onLast().performClick()
        composeRule.waitUntilAtLeastOneExists(hasText(context.getString(R.string.cloud_save_delete_confirm_title)), 10_000)
        composeRule.onAllNodes(hasText(delete)).onLast().performClick()

        composeRule.waitUntilAtLeastOneExists(hasText(context.getString(R.string.cloud_save_delete_success)), 10_000)
        composeRule.waitUntilAtLeastOneExists(hasText(context.getString(R.string.cloud_game_saves_empty_title)), 10_000)
        assertTrue(CloudGameV1Client().saves.isEmpty())
    }
}
