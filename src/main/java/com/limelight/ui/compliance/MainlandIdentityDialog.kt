/*
 * Shows a full-screen modal that collects a real name and an 18-character resident ID number and
 * hands them to the caller only when both pass local checks. The caller owns visibility, the
 * submitting flag and any server error, while the dialog keeps the typed text and a touched flag
 * in its own state. Each keystroke is filtered, then both fields are revalidated on every
 * recomposition. The name pattern and the ID checksum helper set the error hints and decide
 * whether a press of the main button reaches onSubmit.
 */
package com.limelight.ui.compliance

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.android.xcompute.synos.core.designsystem.themes.blastFlameVioletPurple
import com.android.xcompute.synos.core.designsystem.themes.futureWhite
import com.android.xcompute.synos.core.designsystem.themes.ticketButtonShape
import com.android.xcompute.synos.core.designsystem.themes.ticketDialogShape
import com.android.xcompute.synos.core.designsystem.themes.zeroBoundaryGreen
import com.limelight.R

@Composable
internal fun MainlandIdentityDialog(
    visible: Boolean,
    submitting: Boolean,
    serverError: String?,
    isLaunchFlow: Boolean = true,
    onSubmit: (realName: String, idNumber: String) -> Unit,
    onDismiss: () -> Unit
) {
    // When the caller passes visible as false, nothing is composed, so the dialog disappears
    // entirely rather than being hidden.
    if (!visible) return

    var realName by remember { mutableStateOf("") }
    var idNumber by remember { mutableStateOf("") }
    // Stays false until the first press of the submit button, so empty or partial fields show no
    // error before then. Once true it never resets here, and error hints then follow every later
    // edit.
    var touched by remember { mutableStateOf(false) }
    // Han characters, optionally joined by middle dots, never starting or ending with a dot
    val nameValid = Regex("\\p{IsHan}(?:[\\p{IsHan}·]{0,28}\\p{IsHan})?").matches(realName)
    // Recomputed on each recomposition from the already filtered text, so partial input such as 10
    // digits simply yields false.
    val idValid = isValidChineseId(idNumber)
    val nameLooksInvalid = touched && !nameValid
    val idLooksInvalid = touched && !idValid
    // Both checks already imply the other two conditions, because the name pattern needs at least
    // one Han character and the ID pattern needs exactly 18 characters.
    val canSubmit = nameValid && idValid && realName.isNotBlank() && idNumber.length == 18
    // The platform default width is off so the Box below can cover the whole window. Because decor
    // does not fit system windows, the insets are applied by hand in the Box modifier.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = false
        )
    ) {
        // The order of modifiers matters here. The scrim background is drawn before any padding,
        // so it reaches under the system bars. The safe-drawing and IME padding then keep the card
        // clear of bars, cutouts and the soft keyboard.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.78f))
                .windowInsetsPadding(WindowInsets.safeDrawing)
                .imePadding()
                .padding(horizontal = 20.dp, vertical = 16.dp),
            contentAlignment = Alignment.Center
        ) {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = ticketDialogShape,
                color = Color(0xFF101019),
                shadowElevation = 22.dp
            ) {
                // The content scrolls so that the buttons stay reachable when the keyboard leaves
                // little vertical room.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState())
                        .padding(24.dp),
                    verticalArrangement = Arrangement.spacedBy(14.dp)
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Box(
                            modifier = Modifier
                                .size(38.dp)
                                .background(blastFlameVioletPurple.copy(alpha = .24f), RoundedCornerShape(10.dp)),
                            contentAlignment = Alignment.Center
                        ) {
                            // This icon is decorative, so it has no content description for
                            // accessibility services.
                            Icon(Icons.Default.Lock, contentDescription = null, tint = zeroBoundaryGreen)
                        }
                        Column(modifier = Modifier.padding(start = 12.dp)) {
                            Text(
                                text = stringResource(R.string.mainland_identity_title),
                                color = futureWhite,
                                fontSize = 21.sp,
                                fontWeight = FontWeight.Bold
                            )
                            Text(
                                text = stringResource(R.string.mainland_identity_required_badge),
                                color = zeroBoundaryGreen,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.SemiBold
                            )
                        }
                    }

                    Text(
                        text = stringResource(R.string.mainland_identity_message),
                        color = Color(0xFFB8B6C3),
                        fontSize = 14.sp,
                        lineHeight = 21.sp
                    )

                    OutlinedTextField(
                        value = realName,
                        onValueChange = { realName = it.takeCodePoints(30) },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(stringResource(R.string.mainland_identity_name_label)) },
                        placeholder = { Text(stringResource(R.string.mainland_identity_name_placeholder)) },
                        supportingText = if (nameLooksInvalid) ({ Text(stringResource(R.string.mainland_identity_name_invalid)) }) else null,
                        isError = nameLooksInvalid,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text),
                        singleLine = true,
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = Color.White,
                            unfocusedTextColor = Color.White,
                            errorTextColor = Color.White
                        )
                    )

                    OutlinedTextField(
                        value = idNumber,
                        onValueChange = { idNumber = it.filter { char -> char.isDigit() || char == 'x' || char == 'X' }.take(18).uppercase() },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(stringResource(R.string.mainland_identity_id_label)) },
                        placeholder = { Text(stringResource(R.string.mainland_identity_id_placeholder)) },
                        supportingText = if (idLooksInvalid) ({ Text(stringResource(R.string.mainland_identity_id_invalid)) }) else null,
                        isError = idLooksInvalid,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Ascii),
                        singleLine = true,
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = Color.White,
                            unfocusedTextColor = Color.White,
                            errorTextColor = Color.White
                        )
                    )

                    Text(
                        text = stringResource(R.string.mainland_identity_privacy),
                        color = Color(0xFF858391),
                        fontSize = 12.sp,
                        lineHeight = 18.sp
                    )

                    // A message from the caller is shown only when it has visible content; null,
                    // empty and whitespace-only errors are all hidden.
                    if (!serverError.isNullOrBlank()) {
                        Text(
                            text = serverError,
                            color = Color(0xFFFF8B8B),
                            fontSize = 13.sp
                        )
                    }

                    // The button stays enabled while the input is invalid, so pressing it is what
                    // sets touched and reveals the field errors. Only a valid pair reaches
                    // onSubmit, with surrounding whitespace trimmed from the name.
                    Button(
                        onClick = {
                            touched = true
                            if (canSubmit) onSubmit(realName.trim(), idNumber)
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(52.dp),
                        enabled = !submitting,
                        shape = ticketButtonShape,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = zeroBoundaryGreen,
                            contentColor = Color(0xFF12150D)
                        )
                    ) {
                        // A spinner replaces the label while the caller reports a submission in
                        // progress, and the button is disabled during that time.
                        if (submitting) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(20.dp),
                                color = Color(0xFF12150D),
                                strokeWidth = 2.dp
                            )
                        } else {
                            Text(
                                text = stringResource(
                                    if (isLaunchFlow) R.string.mainland_identity_submit
                                    else R.string.mainland_identity_submit_standalone
                                ),
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }

                    // This button is disabled while a submission is running. The Dialog's own
                    // onDismissRequest is not tied to submitting.
                    TextButton(
                        onClick = onDismiss,
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !submitting
                    ) {
                        Text(
                            text = stringResource(
                                if (isLaunchFlow) R.string.mainland_identity_cancel
                                else R.string.mainland_identity_cancel_standalone
                            ),
                            color = Color(0xFFB8B6C3)
                        )
                    }
                }
            }
        }
    }
}

// Checks the 18-character resident ID layout and its MOD 11-2 check character.
private fun isValidChineseId(value: String): Boolean {
    // The pattern checks the layout: a 6-digit region code that does not start with 0, a year from
    // 1800 to 2099, a month from 01 to 12 and a day from 01 to 31 (not checked against the month).
    // Then come 3 sequence digits and a check character that is a digit or uppercase X.
    if (!Regex("[1-9]\\d{5}(18|19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}[0-9X]").matches(value)) {
        return false
    }
    // There are 17 weights, one for each leading digit, so the final check character never enters
    // the sum.
    val weights = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
    val checks = "10X98765432"
    // digitToInt cannot fail here, because the pattern above already required the first 17
    // characters to be digits.
    val sum = weights.indices.sumOf { value[it].digitToInt() * weights[it] }
    // The remainder from 0 to 10 picks the expected last character. For example, a sum of 22 gives
    // remainder 0 and expects '1', while a sum of 13 gives remainder 2 and expects 'X'.
    return checks[sum % 11] == value.last()
}

/**
 * Returns at most count code points, or the whole string if it is shorter.
 */
private fun String.takeCodePoints(count: Int): String {
    val safeCount = codePointCount(0, length).coerceAtMost(count)
    // The code-point count is turned back into a char offset, so a string of 31 code points that
    // includes one surrogate pair is cut after the 30th code point, which may be char 31.
    return substring(0, offsetByCodePoints(0, safeCount))
}
