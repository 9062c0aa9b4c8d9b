package com.limelight.ui.compose

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.WindowManagerGlobal
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.limelight.testing.StandInSession
import com.limelight.testing.waitForText
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start (not a test; run it alone with `-Dtest=AppStart`): the backend stand-in, then
 * ComposeHostActivity pointed at it through the login screen's server field, signed in as the
 * seeded demo user. Each screen is saved as a PNG under target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "en-rUS-w411dp-h891dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @get:Rule
    val composeRule = createEmptyComposeRule()

    // The startup policies are asked for before the login screen shows, so the clients start at
    // the stand-in too, never at the host the code names.
    @get:Rule
    val session = StandInSession(user = null)

    @Test
    fun start() {
        val user = System.getProperty("user", "demo")
        val password = System.getProperty("password", "demo-pass")
        Robolectric.buildActivity(ComposeHostActivity::class.java).setup()
        composeRule.waitForText("Sign in with an account").performClick()
        save("1-login")
        composeRule.onNode(hasSetTextAction() and hasText("Server address")).performTextReplacement(session.backend.baseUrl())
        composeRule.onNode(hasSetTextAction() and hasText("Username")).performTextReplacement(user)
        composeRule.onNode(hasSetTextAction() and hasText("Password")).performTextReplacement(password)
        composeRule.waitForText("Sign in").performScrollTo().performClick()
        composeRule.waitForText("I agree")
        save("2-agreement")
        composeRule.waitForText("I agree").performClick()
        composeRule.waitForText("Turn on and continue")
        save("3-signed-in")
    }

    // Every window (the activity and its dialogs, which sit centred) is drawn, in order, onto one
    // image.
    private fun save(name: String) {
        composeRule.waitForIdle()
        val global = WindowManagerGlobal.getInstance()
        val roots = global.viewRootNames.mapNotNull { global.getRootView(it) }
        val width = roots.maxOf { it.width }
        val height = roots.maxOf { it.height }
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        roots.forEach { root ->
            canvas.save()
            canvas.translate((width - root.width) / 2f, (height - root.height) / 2f)
            root.draw(canvas)
            canvas.restore()
        }
        val file = File("target/screens/$name.png")
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
