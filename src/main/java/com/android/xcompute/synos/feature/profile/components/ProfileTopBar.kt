/*
 * Draws the profile screen's top app bar, whose appearance is controlled entirely by the caller. A
 * visibility flag fades and expands a compact avatar and username into the title slot, while an
 * alpha value tints the black bar behind it. Taps on the back and settings buttons are passed
 * straight to the supplied callbacks.
 */
package com.android.xcompute.synos.feature.profile.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.android.xcompute.synos.core.designsystem.components.image.NetworkImage
import com.android.xcompute.synos.core.model.profile.UserProfile

/**
 * backgroundAlpha becomes the alpha of black for the bar's container, so 0f leaves the bar
 * see-through and 0.5f gives half-transparent black. showSmallAvatar only controls the title
 * animation, not the background.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ProfileTopBar(
    profile: UserProfile?,
    backgroundAlpha: Float,
    showSmallAvatar: Boolean,
    onBack: () -> Unit,
    onSetting: () -> Unit,
    onEdit: () -> Unit,
) {
    // Title, navigation icon and actions all sit on the same tinted container, so content behind a
    // low-alpha bar shows through.
    TopAppBar(
        title = {
            AnimatedVisibility(
                visible = showSmallAvatar,
                enter = fadeIn() + expandVertically(), // 渐显 + 由小到大
                exit = fadeOut() + shrinkVertically(), // 渐隐 + 由大到小
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // With a null profile the Row stays empty, so switching showSmallAvatar on
                    // animates nothing visible.
                    profile?.let {
                        // A 25dp avatar is cropped and clipped to a circle, and a 1dp white ring
                        // is then drawn on that same circle.
                        NetworkImage(
                            imageUrl = it.avatarUrl,
                            contentDescription = null,
                            modifier = Modifier
                                .size(25.dp)
                                .clip(CircleShape)
                                .border(1.dp, Color.White, CircleShape),
                            contentScale = ContentScale.Crop,
                        )
                        // A fixed 10dp gap separates the avatar from the username.
                        Spacer(modifier = Modifier.width(10.dp))
                        // maxLines = 1 keeps a long username from wrapping and pushing against the
                        // bar's height.
                        Text(
                            text = it.username,
                            color = Color.White,
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.titleMedium,
                            maxLines = 1,
                        )
                    }
                }
            }
        },
        navigationIcon = {
            IconButton(
                onClick = onBack,
            ) {
                ProfileTopBarBackIcon()
            }
        },
        // 额外操作
        actions = {
            IconButton(onClick = onSetting) {
                // The settings icon turns white through actionIconContentColor set below, not
                // through a tint here.
                Icon(
                    imageVector = Icons.Filled.Settings,
                    contentDescription = "设置",
                )
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = Color.Black.copy(alpha = backgroundAlpha),
            titleContentColor = Color.White,
            actionIconContentColor = Color.White,
        ),
    )
}
