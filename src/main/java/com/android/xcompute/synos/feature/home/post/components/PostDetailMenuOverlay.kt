/*
 * Shows a post's report and block actions in a card anchored to the bottom of a dimmed full-screen
 * scrim, fading in and out with the caller's visible flag. The composable keeps no state of its
 * own apart from remembered interaction sources, so showing and hiding are wholly up to the
 * caller. A tap on the scrim calls onDismiss, and a tap on either column calls only its own
 * callback. The overlay does not hide itself after a report or block, so the caller must set
 * visible to false if the sheet should close then.
 */
package com.android.xcompute.synos.feature.home.post.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.android.xcompute.synos.core.designsystem.themes.EmberRealmBlack
import com.android.xcompute.synos.core.designsystem.themes.GunmetalGray
import com.limelight.R

/**
 * Each callback is passed straight to a click handler and runs on the main thread during event
 * handling, so long work inside them would stall the UI.
 */
@Composable
fun PostDetailMenuOverlay(
    visible: Boolean,
    onDismiss: () -> Unit,
    onReport: () -> Unit,
    onBlock: () -> Unit,
) {
    // Scrim and card fade together as one unit.
    AnimatedVisibility(
        visible = visible,
        enter = fadeIn(),
        exit = fadeOut()
    ) {
        // The box fills its parent's bounds, not necessarily the whole screen, and
        // Alignment.BottomCenter pins the card to its bottom edge. A null indication means a scrim
        // tap shows no ripple, and the remembered interaction source keeps the same instance
        // across recompositions.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(0.6f))
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = onDismiss
                ),
            contentAlignment = Alignment.BottomCenter
        ) {
            // The card takes taps with an empty click handler, so only its two columns carry click
            // actions and a tap between them does not reach the scrim.
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                    ) {},
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(
                    containerColor = GunmetalGray
                )
            ) {
                // The 30.dp vertical padding sits inside the card, and SpaceEvenly gives equal
                // gaps before, between and after the two columns.
                Row(
                    modifier = Modifier
                        .padding(vertical = 30.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // This clickable keeps the default indication, so unlike the scrim and card it
                    // shows a ripple, and its touch target is only as large as the icon plus
                    // label.
                    Column(
                        modifier = Modifier.clickable { onReport() },
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Icon(
                            imageVector = ImageVector.vectorResource(R.drawable.ic_report),
                            contentDescription = stringResource(R.string.report)
                        )
                        // The label is drawn at 80% opacity and 11.sp under the icon.
                        Text(
                            text = stringResource(R.string.report),
                            color = EmberRealmBlack.copy(alpha = 0.8f),
                            fontSize = 11.sp
                        )
                    }
                    Column(
                        modifier = Modifier.clickable {
                            onBlock()
                        },
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // The icon's description and the visible label below are read from two
                        // different string resources.
                        Icon(
                            imageVector = ImageVector.vectorResource(R.drawable.ic_block_user),
                            contentDescription = stringResource(R.string.block_user_content_description)
                        )
                        Text(
                            text = stringResource(R.string.shield),
                            color = EmberRealmBlack.copy(alpha = 0.8f),
                            fontSize = 11.sp
                        )
                    }
                }
            }
        }
    }
}
