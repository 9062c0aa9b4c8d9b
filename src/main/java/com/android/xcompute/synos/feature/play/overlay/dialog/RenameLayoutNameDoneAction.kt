/*
 * Builds a key-press handler that ignores the press unless isConfirmEnabled was true at creation,
 * then calls onConfirm.
 */
package com.android.xcompute.synos.feature.play.overlay.dialog

import androidx.compose.foundation.text.KeyboardActionScope

@Suppress("FunctionName")
fun RenameLayoutNameDoneAction(
    isConfirmEnabled: Boolean,
    onConfirm: () -> Unit,
): (KeyboardActionScope) -> Unit {
    return {
        if (isConfirmEnabled) {
            onConfirm()
        }
    }
}
