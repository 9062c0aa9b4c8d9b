/*
 * Draws a legal document as a full screen page with a fixed header row and a body that scrolls on
 * its own. The header holds a back button and the document's bold title. The back button runs the
 * caller's onBack callback and does nothing else. JvmName fixes the Java class name for these
 * top-level functions as LegalDocumentActivityKt.
 */
@file:JvmName("LegalDocumentActivityKt")

package com.limelight.compliance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun LegalDocumentScreen(document: LegalDocument, onBack: () -> Unit) {
    // The background and body text colours are fixed values rather than theme colours, so they
    // look the same under any theme.
    Surface(modifier = Modifier.fillMaxSize(), color = Color(0xFFF7F8FA)) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The header row sits outside the scrolling area, so the back button and the title stay
            // visible while the body scrolls.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // returnButtonLabel is passed as the button's content.
                TextButton(onClick = onBack, content = returnButtonLabel)
                androidx.compose.material3.Text(
                    text = document.title,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            // Column lays out the header first, so fillMaxSize here takes only the height left
            // below it. Because padding comes after verticalScroll, the 20dp inset scrolls along
            // with the text. rememberScrollState keeps the scroll position across recompositions.
            androidx.compose.material3.Text(
                text = document.body,
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(20.dp),
                color = Color(0xFF333333),
                lineHeight = 22.sp,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}
