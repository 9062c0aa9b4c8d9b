/*
 * Wraps onConfirm as a keyboard action that calls it only if isConfirmEnabled was true when built.
 */
package com.android.xcompute.synos.feature.play.overlay.dialog

import androidx.compose.foundation.text.KeyboardActionScope

@Suppress("FunctionName")
fun DefaultLayoutNameDoneAction(
    isConfirmEnabled: Boolean,
    onConfirm: () -> Unit,
): (KeyboardActionScope) -> Unit {
    return {
        if (isConfirmEnabled) {
            onConfirm()
        }
    }
}
