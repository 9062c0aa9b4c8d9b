/*
 * Draws the body of a layout-rename dialog as one centered column: a title, a single-line name
 * field, an optional duplicate-name error, then an action row. It keeps no state of its own. The
 * caller owns the text and the flags, gets each edit through onValueChange, and gets close and
 * confirm requests through onDismiss and onConfirm. The isConfirmEnabled flag controls confirming
 * from both the keyboard Done key and the action row, so both paths follow the caller's rule.
 */
package com.android.xcompute.synos.feature.play.overlay.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.limelight.R

/**
 * Every input is a private val, so a changed name or flag only shows once the caller builds a new
 * instance with the new values.
 */
internal class RenameLayoutNameDialogBody(
  private val title: String,
  private val value: String,
  private val onValueChange: (String) -> Unit,
  private val isDuplicate: Boolean,
  private val isConfirmEnabled: Boolean,
  private val onDismiss: () -> Unit,
  private val onConfirm: () -> Unit
) {
  /**
   * Must be called from composition, and reads the constructor values each time it recomposes.
   */
  @Composable
  fun Content() {
    Column(
      modifier = Modifier.fillMaxWidth()
        .padding(horizontal = 25.dp, vertical = 37.dp),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.CenterHorizontally
    ) {
      // A long title wraps to at most three lines.
      Text(
        text = title,
        modifier = Modifier.fillMaxWidth(),
        color = RenameLayoutNameDialogColors.title,
        fontSize = 17.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
        lineHeight = 22.sp,
        maxLines = 3
      )

      Spacer(modifier = Modifier.height(24.dp))

      Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
      ) {
        // The IME "done" key confirms only while confirming is allowed
        val onConfirmAction: KeyboardActionScope.() -> Unit = remember(isConfirmEnabled, onConfirm) {
          {
            // The flag is read when Done is pressed. The lambda is remembered with the flag and
            // the callback as keys, so it is rebuilt when either one changes.
            if (isConfirmEnabled) {
              onConfirm()
            }
          }
        }

        // This is a controlled field: typing calls onValueChange, and the text shown changes only
        // when the caller passes back a new value. Because the field is single-line, Done is the
        // IME action and runs onConfirmAction.
        BasicTextField(
          value = value,
          onValueChange = onValueChange,
          modifier = Modifier.fillMaxWidth()
            .background(RenameLayoutNameDialogColors.inputBackground)
            .padding(horizontal = 14.dp, vertical = 16.dp),
          singleLine = true,
          textStyle = TextStyle(
            color = RenameLayoutNameDialogColors.inputText,
            fontSize = 14.sp
          ),
          keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
          keyboardActions = KeyboardActions(
            onDone = onConfirmAction
          ),
          cursorBrush = SolidColor(RenameLayoutNameDialogColors.inputText),
          decorationBox = { innerTextField ->
            layoutNameDecoration(value = value, innerTextField = innerTextField)
          }
        )

        // The error line appears only for duplicate names, with an 8dp gap above it.
        if (isDuplicate) {
          Spacer(modifier = Modifier.height(8.dp))
          Text(
            text = stringResource(R.string.game_custom_layout_name_duplicate),
            color = RenameLayoutNameDialogColors.error,
            fontSize = 12.sp,
            lineHeight = 16.sp
          )
        }
      }

      // The gap before the actions shrinks from 30dp to 24dp when the error is shown. That takes
      // back 6dp of the 8dp spacer, so the dialog grows by only 2dp plus the error text.
      Spacer(modifier = Modifier.height(if (isDuplicate) 24.dp else 30.dp))

      // The action row is inset a further 6dp inside the column's 25dp side padding.
      BoxWithConstraints(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 6.dp)
      ) {
        // This path gets onConfirm unwrapped, together with the flag, unlike the keyboard path,
        // which checks the flag itself.
        layoutNameActions(
          onDismiss = onDismiss,
          onConfirm = onConfirm,
          isConfirmEnabled = isConfirmEnabled
        )
      }
    }
  }
}
