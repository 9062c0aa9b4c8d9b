/*
 * Builds the tap handler for a home banner. The composable reads the current Context and hands it
 * to `synosClick`. The returned lambda logs the tap, then either opens the banner's external URL
 * as a view intent or passes the banner to `onBannerClick`.
 */
package com.limelight.ui.library

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

import com.limelight.utils.UiTrace

@Composable
internal fun PagerScope.SynosHomeBannerClick(
    banner: HomeBannerItem,
    onBannerClick: (HomeBannerItem) -> Unit
): () -> Unit {
    val context = LocalContext.current
    // A new lambda holding the current Context is returned on every recomposition.
    return synosClick(banner, onBannerClick, context)
}

// Opens external banner targets in a browser, otherwise hands the banner to the caller.
internal fun PagerScope.synosClick(
    banner: HomeBannerItem,
    onBannerClick: (HomeBannerItem) -> Unit,
    context: Context,
): () -> Unit = {
    UiTrace.click(
        "SynosHomeBanner",
        "app/src/main/java/com/limelight/ui/library/GameLibraryScreen.kt",
        "banner=${banner.title}, target=${banner.target}",
    )
    val externalUrl = banner.target.toBannerExternalUrl()
    if (externalUrl != null) {
        // Any failure to start the activity is swallowed, for example when no app can handle the
        // URL. The tap then does nothing, and `onBannerClick` is not called either.
        runCatching {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(externalUrl)))
        }
    } else {
        onBannerClick(banner)
    }
}
