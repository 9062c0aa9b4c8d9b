/*
 * Starts LegalDocumentActivity under Robolectric with the legal_document extra naming the privacy
 * policy, then checks through the Compose rule that the English title is on screen. The rule is
 * empty because Robolectric builds the activity and the rule only finds and asserts nodes.
 */
package com.limelight.compliance

import android.content.Intent
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LegalDocumentActivityTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()

    @Test
    fun showsTheRequestedDocumentsTitle() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), LegalDocumentActivity::class.java)
            .putExtra("legal_document", "privacy_policy")
        Robolectric.buildActivity(LegalDocumentActivity::class.java, intent).setup()

        composeRule.onNodeWithText("Privacy Policy").assertIsDisplayed()
    }
}
