/*
 * Shows one legal document on a full screen page: a string id from the launching intent picks the
 * document, and the screen's back action closes this activity.
 */
package com.limelight.compliance

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.limelight.ui.designsystem.CloudGameTheme

class LegalDocumentActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getStringExtra returns null when the intent has no such extra, and fromId receives that
        // null unchanged.
        val document = LegalDocument.fromId(intent.getStringExtra("legal_document"))
        setContent {
            CloudGameTheme {
                LegalDocumentScreen(document = document, onBack = { finish() })
            }
        }
    }

    companion object
}
