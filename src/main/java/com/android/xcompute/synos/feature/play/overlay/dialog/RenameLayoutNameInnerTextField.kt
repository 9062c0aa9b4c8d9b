/*
 * Decorates the layout-name text field by placing a placeholder hint under the editable content
 * whenever the current value is blank. layoutNameDecoration wraps the value in a
 * RenameLayoutNameInnerTextField and invokes it with the field's inner content. That content is
 * always drawn after the hint, so it sits on top of it.
 */
package com.android.xcompute.synos.feature.play.overlay.dialog

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import com.limelight.R

private class RenameLayoutNameInnerTextField(
    private val value: String,
) {
    @Composable
    operator fun invoke(innerTextField: @Composable () -> Unit) {
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.CenterStart,
        ) {
            // Show the placeholder hint while the entered name is blank
            if (value.isBlank()) {
                Text(
                    text = stringResource(R.string.game_custom_layout_name_hint),
                    color = RenameLayoutNameDialogColors.inputHint,
                    fontSize = 14.sp,
                )
            }
            // This is called unconditionally and after the hint, so the text and cursor draw over
            // the placeholder. Leaving it out would stop the input itself from being drawn.
            innerTextField()
        }
    }
}

@Composable
internal fun layoutNameDecoration(value: String, innerTextField: @Composable () -> Unit) {
    RenameLayoutNameInnerTextField(value)(innerTextField)
}
