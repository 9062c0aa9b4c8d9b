package com.limelight.ui.profile

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.layout
import androidx.compose.ui.zIndex

@Composable
internal fun LazyItemScope.SynosMemberCenterItem(
    onMemberCenterClick: () -> Unit,
    state: ProfileState
) {
    // This cast throws ClassCastException unless state is ProfileState.Content, so this item may
    // only be emitted for content.
    val synosUser = (state as ProfileState.Content).subscription
    SynosMemberCenterEntry(
        onClick = onMemberCenterClick,
        subscription = synosUser,
        modifier = Modifier
            .fillMaxWidth()
            .zIndex(2f)
            // Shifts the entry up by half its height so it overlaps the header above,
            // reporting half its height plus 30 px to the list.
            .layout { measurable, constraints ->
                val placeable = measurable.measure(constraints)
                // For a 200 px entry, the list gets 130 px and the entry is drawn from -100 to
                // 100.
                layout(
                    placeable.width,
                    placeable.height / 2 + 30
                ) {
                    placeable.placeRelative(0, -placeable.height / 2)
                }
            }
    )
}
