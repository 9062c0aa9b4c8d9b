/*
 * Loads any image model through Coil and draws it over a placeholder, which is either a given
 * drawable resource or BrandPlaceholder. A null or blank-string model skips loading and shows only
 * the placeholder.
 */
package com.android.xcompute.synos.core.designsystem.components.image

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource

import coil.compose.AsyncImagePainter
import coil.compose.rememberAsyncImagePainter

import com.limelight.LimeLog

@Composable
fun NetworkImage(
    imageUrl: Any?,
    contentDescription: String? = null,
    contentScale: ContentScale = ContentScale.Fit,
    modifier: Modifier = Modifier,
    placeholderResId: Int? = null,
) {
    // A string such as "  " counts as no image, so no painter is created for it.
    if (imageUrl == null || (imageUrl is String && imageUrl.isBlank())) {
        NetworkImagePlaceholder(modifier, placeholderResId)
        return
    }

    // Logs a failed load only once per model
    val loggedFailure = remember(imageUrl) { mutableStateOf(false) }
    val painter = rememberAsyncImagePainter(model = imageUrl)
    val state = painter.state
    val isError = state is AsyncImagePainter.State.Error
    // remember resets the flag when imageUrl changes, so each new model can log its own failure
    // once.
    if (isError && !loggedFailure.value) {
        LaunchedEffect(imageUrl) {
            loggedFailure.value = true
            LimeLog.warning("IMAGE_LOAD_FAILED url=$imageUrl")
        }
    }

    Box(modifier = modifier) {
        // The placeholder is drawn first, underneath the Image, so it shows through while the
        // painter is empty, loading or failed. On success only the image is drawn.
        if (state is AsyncImagePainter.State.Empty || state is AsyncImagePainter.State.Loading || isError) {
            NetworkImagePlaceholder(Modifier.fillMaxSize(), placeholderResId)
        }
        Image(
            painter = painter,
            contentDescription = contentDescription,
            modifier = Modifier.fillMaxSize(),
            contentScale = contentScale,
        )
    }
}

@Composable
private fun NetworkImagePlaceholder(modifier: Modifier, placeholderResId: Int?) {
    if (placeholderResId != null) {
        // The resource placeholder always uses Crop, whatever contentScale the caller passed for
        // the image.
        Image(
            painter = painterResource(id = placeholderResId),
            contentDescription = null,
            modifier = modifier,
            contentScale = ContentScale.Crop,
        )
    } else {
        BrandPlaceholder(
            modifier = modifier,
        )
    }
}
