/*
 * Shows a banner's image loaded from its URL, cropped to fill the column width, with the banner
 * title as `NetworkImage`'s second argument.
 */
package com.limelight.ui.library

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale

import com.android.xcompute.synos.core.designsystem.components.image.NetworkImage

@Composable
fun ColumnScope.SynosHomeBannerImage(banner: HomeBannerItem) {
    NetworkImage(
        banner.imageUrl,
        banner.title,
        ContentScale.Crop,
        Modifier.fillMaxWidth(),
    )
}
