/*
 * Composable row content showing a fixed text label, usable as a Material button's content slot.
 */
package com.limelight.compliance

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val returnButtonLabel: @Composable RowScope.() -> Unit = {
    Text("返回")
}
