/*
 * Renders the launch message as a list item. It is padded 15 dp on each side and 4 dp above and
 * below.
 */
package com.limelight.ui.library

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class GameLibraryLaunchMessageItem(
    private val launchMessage: String?,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        SynosLaunchMessage(
            launchMessage = launchMessage,
            modifier = Modifier.padding(horizontal = 15.dp, vertical = 4.dp),
        )
    }
}
