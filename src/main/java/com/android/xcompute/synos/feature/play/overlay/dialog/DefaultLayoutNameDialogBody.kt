/*
 * Returns the composable content of the layout-name dialog: a centred title, a single-line name
 * field, a duplicate warning, and the actions built by DefaultLayoutNameDialogActions. State is
 * hoisted, so the text value, isDuplicate and isConfirmEnabled come from the caller and edits
 * leave only through onValueChange. The caller therefore decides what counts as a duplicate and
 * when confirming is allowed. The keyboard Done key and the OK action both receive
 * isConfirmEnabled and onConfirm, so they follow the same rule.
 */
package com.android.xcompute.synos.feature.play.overlay.dialog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.android.xcompute.synos.core.designsystem.themes.EmberRealmBlack
import com.limelight.R

@Suppress("FunctionName")
internal fun DefaultLayoutNameDialogBody(
    title: String,
    value: String,
    isDuplicate: Boolean,
    isConfirmEnabled: Boolean,
    onValueChange: (String) -> Unit,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
): @Composable () -> Unit {
    return {
        Column(
            modifier = Modifier.padding(horizontal = 25.dp, vertical = 37.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The title is capped at three lines so a long name cannot push the field and actions
            // out of the dialog.
            Text(
                title,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 16.dp),
                fontSize = 21.sp,
                lineHeight = 26.sp,
                fontWeight = FontWeight.Bold,
                color = EmberRealmBlack,
                textAlign = TextAlign.Center,
                maxLines = 3,
            )
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Keyed on both inputs because DefaultLayoutNameDoneAction captures
                // isConfirmEnabled at creation; without the keys the Done key would keep the stale
                // flag after it changes.
                val onDone = remember(isConfirmEnabled, onConfirm) {
                    DefaultLayoutNameDoneAction(
                        isConfirmEnabled = isConfirmEnabled,
                        onConfirm = onConfirm,
                    )
                }
                // singleLine with ImeAction.Done shows a Done key that runs onDone instead of
                // inserting a newline. supportingText is null because the duplicate message is
                // drawn below by hand. Transparent indicator colours remove the underline in every
                // state, including error, and every container state is white.
                OutlinedTextField(
                    value = value,
                    onValueChange = onValueChange,
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = {
                        Text(text = stringResource(R.string.game_custom_layout_name_hint))
                    },
                    singleLine = true,
                    isError = isDuplicate,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(
                        onDone = onDone,
                    ),
                    supportingText = null,
                    shape = RoundedCornerShape(10.dp),
                    colors = TextFieldDefaults.colors(
                        focusedContainerColor = Color.White,
                        unfocusedContainerColor = Color.White,
                        disabledContainerColor = Color.White,
                        errorContainerColor = Color.White,
                        focusedIndicatorColor = Color.Transparent,
                        unfocusedIndicatorColor = Color.Transparent,
                        disabledIndicatorColor = Color.Transparent,
                        errorIndicatorColor = Color.Transparent,
                    ),
                )
                // When there is no duplicate, an 18dp spacer stands in for the error text, so the
                // actions below shift little when the message appears or disappears.
                if (isDuplicate) {
                    Text(
                        text = stringResource(R.string.game_custom_layout_name_duplicate),
                        color = Color(0xFFD14343),
                        fontSize = 12.sp,
                        lineHeight = 16.sp,
                    )
                } else {
                    Spacer(modifier = Modifier.height(18.dp))
                }
            }
            Spacer(modifier = Modifier.height(24.dp))
            // The actions need BoxWithConstraints because they read maxWidth. With fillMaxWidth it
            // gets the column's width minus 25dp padding per side, so a 290dp-wide dialog yields
            // 240dp and the stacked layout.
            BoxWithConstraints(
                modifier = Modifier.fillMaxWidth(),
                content = DefaultLayoutNameDialogActions(
                    onDismiss = onDismiss,
                    isConfirmEnabled = isConfirmEnabled,
                    onConfirm = onConfirm,
                ),
            )
        }
    }
}
