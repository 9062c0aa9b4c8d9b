/*
 * Holds fixed composable lambdas used as slot content for the save list screen: a bold title, a
 * back icon, two coloured text labels for row slots, and a full screen rendering. Keeping them as
 * object fields means the same lambda instances are reused rather than rebuilt.
 */
package com.limelight.ui.saves

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

import com.android.xcompute.synos.core.designsystem.themes.AppIcons
import com.android.xcompute.synos.core.designsystem.themes.emberRealmBlack
import com.limelight.R

object SaveListScreenComposables {
    internal val `lambda-1`: @Composable () -> Unit =
        @Composable {
            Text(text = stringResource(R.string.cloud_data), fontWeight = FontWeight.Bold)
        }

    internal val `lambda-2`: @Composable () -> Unit =
        @Composable {
            Icon(
                AppIcons.back,
                contentDescription = stringResource(R.string.back),
                tint = emberRealmBlack,
            )
        }

    /**
     * RowScope receivers let these labels sit directly in row-based slots.
     */
    internal val `lambda-3`: @Composable RowScope.() -> Unit =
        @Composable {
            Text(text = stringResource(R.string.cloud_game_back), color = Color(0xFF6D45D8))
        }

    internal val `lambda-4`: @Composable RowScope.() -> Unit =
        @Composable {
            Text(text = stringResource(R.string.cloud_save_delete_action), color = Color(0xFFB23B3B))
        }

    internal val `lambda-5`: @Composable () -> Unit =
        @Composable {
            // Renders the Content state with previewSaveItems() and two no-op callbacks, so
            // nothing happens on interaction.
            SaveListScreen(
                SaveListState.Content(previewSaveItems()),
                {},
                {},
            )
        }
}
