/*
 * Stateless building blocks of the notification permission prompt: a round icon, a bulleted
 * benefit line, a filled primary button and a text secondary button. Text and click callbacks come
 * from the caller, so the prompt that arranges these parts decides what each button does.
 */
package com.limelight.ui.library

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.limelight.R

@Composable
internal fun NotificationPermissionIcon() {
    // A 64dp dark circle with the 34dp gamepad icon centred. The icon has no content description,
    // so accessibility services treat it as decoration.
    Box(
        modifier = Modifier.size(64.dp).clip(CircleShape).background(Color(0xFF101014)),
        contentAlignment = Alignment.Center,
    ) {
        Image(painter = painterResource(R.drawable.ic_gamepad_notify), contentDescription = null, modifier = Modifier.size(34.dp))
    }
}

@Composable
internal fun NotificationPermissionBenefit(text: String) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
        // A 6dp purple dot serves as the bullet, vertically centred on the text.
        Box(Modifier.size(6.dp).clip(CircleShape).background(Color(0xFF6126C0)))
        Text(text = text, color = Color(0xFF303841), fontSize = 13.sp)
    }
}

@Composable
internal fun NotificationPermissionPrimaryButton(text: String, onClick: () -> Unit) {
    // The button is filled dark, spans the full width and is 46dp tall.
    Button(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().height(46.dp),
        shape = RoundedCornerShape(6.dp),
        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF101014)),
    ) {
        Text(text = text, fontWeight = FontWeight.Bold)
    }
}

@Composable
internal fun NotificationPermissionSecondaryButton(text: String, onClick: () -> Unit) {
    // A borderless text button across the full width, with muted grey text, for the lesser choice.
    TextButton(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        Text(text = text, color = Color(0xFF5C6670))
    }
}
