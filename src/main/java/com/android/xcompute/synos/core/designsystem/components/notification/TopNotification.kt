/*
 * Draws a rounded, semi-transparent notification pill that slides and fades in and out from the
 * top edge and sizes itself to its content. TopNotification wraps everything in
 * AnimatedVisibility, caps the pill's width at the padded parent width and hands off to
 * NotificationContent. NotificationContent chooses between a single row and a stacked column from
 * the available width and whether the type carries a button, and both layouts reuse the same icon,
 * message, action button and close-icon helpers. Visibility and dismissal stay with the caller,
 * since the component keeps no state of its own.
 */
package com.android.xcompute.synos.core.designsystem.components.notification

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.spring
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.android.xcompute.synos.core.designsystem.components.notification.TopNotificationContract.NotificationType
import com.android.xcompute.synos.core.designsystem.themes.BlastFlameVioletPurple
import com.limelight.R

/**
 * Upper bound for the message text in both layouts; combined with weight(fill = false), the text
 * takes only the width it needs, up to this cap.
 */
private val NotificationTextMaxWidth = 280.dp

/*
 * Reusable top notification designed for short feedback messages.
 *
 * The container shrinks to its content, centers itself, respects a maximum
 * width derived from the parent constraints, and animates in/out with a vertical
 * expansion combined with a fade.
 */
@Composable
fun TopNotification(
    visible: Boolean,
    message: String,
    type: NotificationType = NotificationType.Info,
    showIcon: Boolean = true,
    showCloseIcon: Boolean = true,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    backgroundColor: Color = Color(0x80000000),
    textColor: Color = Color.White
) {
    // All four animations share one spring, whose damping ratio below 1 lets the motion overshoot
    // slightly before settling; expanding from the top makes the pill grow downward.
    val enterAnimation = expandVertically(
        animationSpec = spring(dampingRatio = 0.70f, stiffness = 400f),
        expandFrom = Alignment.Top
    ) + fadeIn(animationSpec = spring(dampingRatio = 0.70f, stiffness = 400f), initialAlpha = 0f)

    // Mirrors the enter animation, collapsing toward the top edge while fading to fully
    // transparent.
    val exitAnimation = shrinkVertically(
        animationSpec = spring(dampingRatio = 0.70f, stiffness = 400f),
        shrinkTowards = Alignment.Top
    ) + fadeOut(animationSpec = spring(dampingRatio = 0.70f, stiffness = 400f), targetAlpha = 0f)

    // The caller's modifier is applied to the animated container itself, and fillMaxWidth gives
    // the inner box the full width to center the pill in.
    AnimatedVisibility(
        visible = visible,
        modifier = modifier.fillMaxWidth(),
        enter = enterAnimation,
        exit = exitAnimation
    ) {
        // Inside this scope maxWidth is the width left after 16dp of horizontal padding on each
        // side; a 400dp-wide parent leaves 368dp.
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 20.dp),
            contentAlignment = Alignment.Center
        ) {
            // widthIn only caps the width, so the Surface shrinks to its content and the centered
            // box positions it in the middle.
            Surface(
                modifier = Modifier.widthIn(max = maxWidth),
                shape = RoundedCornerShape(30.dp),
                color = backgroundColor,
                tonalElevation = 0.dp,
                shadowElevation = 0.dp
            ) {
                NotificationContent(
                    message = message,
                    type = type,
                    showIcon = showIcon,
                    showCloseIcon = showCloseIcon,
                    textColor = textColor,
                    onDismiss = onDismiss
                )
            }
        }
    }
}

@Composable
private fun NotificationContent(
    message: String,
    type: NotificationType,
    showIcon: Boolean,
    showCloseIcon: Boolean,
    textColor: Color,
    onDismiss: () -> Unit
) {
    BoxWithConstraints {
        // The safe cast yields the button type or null; only WithButton notifications can switch
        // to the stacked layout.
        val withButton = type as? NotificationType.WithButton
        // maxWidth here is the Surface's constraint. A 360dp-wide parent leaves 328dp, so a button
        // notification stacks; a 420dp parent leaves 388dp, so it stays on one row.
        val shouldWrapLayout = withButton != null && maxWidth < 360.dp

        // The extra null check lets the compiler smart-cast withButton to non-null, which it
        // cannot infer from the Boolean alone.
        if (shouldWrapLayout && withButton != null) {
            Column(
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start
            ) {
                NotificationMessageRow(
                    message = message,
                    type = type,
                    showIcon = showIcon,
                    showCloseIcon = showCloseIcon,
                    textColor = textColor,
                    onDismiss = onDismiss
                )

                // In the stacked layout the action button sits on its own line below the message,
                // pushed to the trailing edge.
                NotificationActionButton(
                    button = withButton,
                    modifier = Modifier.align(Alignment.End)
                )
                Box(modifier = Modifier.width(12.dp))
            }
        } else {
            // The single-row layout covers every Info notification and button notifications with
            // at least 360dp available.
            Row(
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                if (showIcon) {
                    NotificationIcon(type = type)
                    Spacer(modifier = Modifier.width(12.dp))
                }

                // Icon, button and close icon keep their measured widths, while the message gets
                // what remains, never more than NotificationTextMaxWidth.
                NotificationMessage(
                    message = message,
                    textColor = textColor,
                    modifier = Modifier
                        .weight(1f, fill = false)
                        .widthIn(max = NotificationTextMaxWidth)
                )

                // The 12dp spacer after the button also separates it from the close icon; without
                // a button, the close icon follows the text with no gap.
                if (withButton != null) {
                    Spacer(modifier = Modifier.width(8.dp))
                    NotificationActionButton(button = withButton)
                    Spacer(modifier = Modifier.width(12.dp))
                }

                if (showCloseIcon) {
                    NotificationCloseIcon(onDismiss = onDismiss)
                }
            }
        }
    }
}

@Composable
private fun NotificationMessageRow(
    message: String,
    type: NotificationType,
    showIcon: Boolean,
    showCloseIcon: Boolean,
    textColor: Color,
    onDismiss: () -> Unit
) {
    // Used only by the stacked layout; unlike the single-row branch, it always adds a 12dp gap
    // before the close icon.
    Row(verticalAlignment = Alignment.CenterVertically) {
        if (showIcon) {
            NotificationIcon(type = type)
            Spacer(modifier = Modifier.width(12.dp))
        }

        NotificationMessage(
            message = message,
            textColor = textColor,
            modifier = Modifier
                .weight(1f, fill = false)
                .widthIn(max = NotificationTextMaxWidth)
        )

        if (showCloseIcon) {
            Spacer(modifier = Modifier.width(12.dp))
            NotificationCloseIcon(onDismiss = onDismiss)
        }
    }
}

@Composable
private fun NotificationIcon(type: NotificationType) {
    // Info draws a 32dp violet circle holding a letter, and WithButton draws the type's own vector
    // resource at 40dp. Any other type draws nothing, yet the caller's 12dp spacer still appears
    // when showIcon is true.
    when (type) {
        is NotificationType.Info -> {
            Box(
                modifier = Modifier
                    .size(32.dp)
                    .clip(CircleShape)
                    .background(BlastFlameVioletPurple),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "i",
                    color = Color.Black,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }

        is NotificationType.WithButton -> {
            Icon(
                imageVector = ImageVector.vectorResource(type.icon),
                contentDescription = null,
                modifier = Modifier.size(40.dp),
                tint = Color.Unspecified
            )
        }

        else -> {}
    }
}

@Composable
private fun NotificationMessage(message: String, textColor: Color, modifier: Modifier = Modifier) {
    // Text longer than two lines is cut after the second line.
    Text(
        text = message,
        modifier = modifier,
        color = textColor,
        fontSize = 14.sp,
        fontWeight = FontWeight.Normal,
        maxLines = 2
    )
}

@Composable
private fun NotificationActionButton(
    button: NotificationType.WithButton,
    modifier: Modifier = Modifier
) {
    // Clicking runs the type's onButtonClick callback only; onDismiss is not called, so hiding the
    // notification afterwards is up to that callback or the caller.
    Button(
        onClick = button.onButtonClick,
        modifier = modifier.heightIn(min = 32.dp),
        shape = RoundedCornerShape(3.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = Color(0xFFFFA000),
            contentColor = Color.Black
        ),
        contentPadding = PaddingValues(horizontal = 10.dp, vertical = 6.dp)
    ) {
        Text(
            text = button.buttonText,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            maxLines = 2
        )
    }
}

@Composable
private fun NotificationCloseIcon(onDismiss: () -> Unit) {
    // The clickable area is the 27dp icon itself. Tapping it only invokes onDismiss, and the pill
    // disappears only once the caller sets visible to false.
    Icon(
        imageVector = ImageVector.vectorResource(R.drawable.ic_dialog_close),
        contentDescription = null,
        modifier = Modifier
            .size(27.dp)
            .clickable(onClick = onDismiss),
        tint = Color(0xFFB0B0B0)
    )
}
