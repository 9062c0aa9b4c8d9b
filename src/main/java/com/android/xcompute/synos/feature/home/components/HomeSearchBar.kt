/*
 * Stateless search bar: the caller owns both the query text and the isSearching flag, and hears
 * back through three callbacks for edits, focus gain and cancel. All visible chrome (background,
 * search icon, placeholder and cancel button) is drawn inside the text field's decoration box,
 * around the editable text. Because of this, the cancel button sits in the same 40dp white rounded
 * strip as the input rather than beside it.
 */
package com.android.xcompute.synos.feature.home.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.android.xcompute.synos.core.designsystem.themes.Black50
import com.android.xcompute.synos.core.designsystem.themes.EmberRealmBlack
import com.android.xcompute.synos.core.designsystem.themes.FutureWhite
import com.android.xcompute.synos.core.designsystem.themes.RoundedCornerShape2dp
import com.limelight.R

/**
 * The shown text always comes from query, so a keystroke appears only after the caller passes the
 * new value back in through onQueryChange. The focus handler is remembered with onSearchBarClick
 * as its key, so it is rebuilt only when that callback changes.
 */
@Composable
fun HomeSearchBar(
    query: String,
    isSearching: Boolean,
    onQueryChange: (String) -> Unit,
    onCancel: () -> Unit,
    onSearchBarClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Gaining focus in the text field counts as a click on the search bar
    val onFocusChange = remember(onSearchBarClick) {
        { focusState: FocusState ->
            if (focusState.isFocused) onSearchBarClick()
        }
    }

    Row(
        modifier = modifier
            .fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // weight(1f) gives the field the full row width, since it is the row's only child.
        BasicTextField(
            value = query,
            onValueChange = onQueryChange,
            modifier = Modifier
                .weight(1f)
                .onFocusChanged(onFocusChange),
            singleLine = true,
            textStyle = MaterialTheme.typography.bodyLarge.copy(
                color = EmberRealmBlack,
                fontSize = 12.sp
            ),
            decorationBox = { inner ->
                Row(
                    modifier = Modifier
                        .height(40.dp)
                        .fillMaxWidth()
                        .background(FutureWhite, RoundedCornerShape2dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // This 10dp inset keeps the icon off the rounded left edge of the background.
                    Spacer(modifier = Modifier.width(10.dp))

                    // contentDescription is null, so accessibility services treat the icon as
                    // decorative and skip it.
                    Image(
                        imageVector = ImageVector.vectorResource(id = com.limelight.R.drawable.ic_search_btn),
                        contentDescription = null,
                        modifier = Modifier.size(20.dp)
                    )

                    Spacer(modifier = Modifier.width(12.dp))

                    // The Box takes whatever width is left after the icon, the spacers and the
                    // cancel button when it is visible. Top-start alignment stacks the placeholder
                    // and the editable text in the same spot.
                    Box(
                        modifier = Modifier.weight(1f),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // The placeholder shows only while query is the empty string, and the
                        // first character typed hides it. It is drawn before inner(), so the
                        // cursor is drawn above it.
                        if (query.isEmpty()) {
                            Text(
                                text = stringResource(R.string.home_search_bar_tint),
                                style = MaterialTheme.typography.bodyLarge.copy(
                                    color = Black50,
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Medium,
                                    lineHeight = 14.sp
                                )
                            )
                        }
                        // BasicTextField needs inner() called once in the decoration box; without
                        // it no editable text or cursor is drawn.
                        inner()
                    }

                    // Offsets of { it } move the button by its own full width. It slides in from
                    // the right edge and leaves the same way, fading as it moves. While it is
                    // hidden, the weighted Box gets its space.
                    AnimatedVisibility(
                        visible = isSearching,
                        enter = slideInHorizontally(
                            initialOffsetX = { it }
                        ) + fadeIn(),
                        exit = slideOutHorizontally(
                            targetOffsetX = { it }
                        ) + fadeOut()
                    ) {
                        // The button only calls onCancel and changes no state itself. It stays
                        // visible until the caller passes isSearching = false.
                        TextButton(onClick = onCancel) {
                            Text(
                                text = stringResource(R.string.common_cancel),
                                style = MaterialTheme.typography.bodyLarge.copy(
                                    fontSize = 14.sp,
                                ),
                                color = EmberRealmBlack
                            )
                        }
                    }
                }
            },
        )
    }
}
