/*
 * Shows a full-screen modal where the user picks one of two input control families, gamepad or
 * keyboard and mouse, and then confirms or cancels. The pick lives in local state seeded from
 * initialFamily. Tapping a card only changes that state, and onConfirm receives the value only
 * when the primary button is pressed. The dialog's own dismiss request, a tap on the dimmed
 * backdrop and the cancel button all call onDismiss. The panel width is clamped, and that width
 * decides whether the cards stack or sit side by side, while SelectionActionButton draws both
 * footer buttons in a primary or secondary style.
 */
package com.android.xcompute.synos.feature.play.overlay.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.android.xcompute.synos.core.designsystem.themes.dialogCutShape
import com.android.xcompute.synos.core.model.input.InputControlFamily
import com.android.xcompute.synos.feature.play.overlay.dialog.components.MenuOptionCard
import com.android.xcompute.synos.feature.play.overlay.theme.GameMenuTheme
import com.android.xcompute.synos.feature.play.overlay.theme.GameMenuTokens.Colors
import com.android.xcompute.synos.feature.play.overlay.theme.refBaselineDp
import com.android.xcompute.synos.feature.play.overlay.theme.refBaselineSp
import com.limelight.R

/**
 * Neither callback closes anything here, so the caller must stop composing this dialog after
 * onDismiss or onConfirm.
 */
@Composable
fun GameCustomLayoutTypeSelectionDialog(
    initialFamily: InputControlFamily,
    onDismiss: () -> Unit,
    onConfirm: (InputControlFamily) -> Unit,
) {
    // Keyed on initialFamily, so the pick survives recompositions but resets to the new value if
    // the caller passes a different initialFamily.
    val selectedFamily = remember(initialFamily) { mutableStateOf(initialFamily) }

    // With the platform default width turned off and system-window fitting disabled, the content
    // below can size itself across the whole window instead of inside a fixed dialog frame.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = false,
        ),
    ) {
        // The full-size backdrop dims everything at 80% black, and a tap on any part not covered
        // by the panel dismisses.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.8f))
                .clickable(onClick = onDismiss),
            contentAlignment = Alignment.Center,
        ) {
            // maxWidth inside this scope is the width left after the 24dp horizontal padding, so
            // the panel always keeps at least 24dp from each edge.
            BoxWithConstraints(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp),
                propagateMinConstraints = false,
                contentAlignment = Alignment.Center,
            ) {
                // Worked case: a 400dp window gives maxWidth 352dp, so dialogWidth is 352dp and
                // compact; a 1000dp window gives 952dp, clamped to 560dp, so not compact. Because
                // 560 exceeds 470, compact mode holds exactly when the window is narrower than
                // 518dp.
                val dialogWidth = minOf(maxWidth, 560.dp)
                val isCompactWidth = dialogWidth < 470.dp

                // The empty, indication-free clickable absorbs taps on the panel, padding
                // included, so they never reach the backdrop's clickable and close the dialog. The
                // border reuses dialogCutShape so its outline matches the clip.
                Column(
                    modifier = Modifier
                        .width(dialogWidth)
                        .clip(dialogCutShape)
                        .background(GameMenuTheme.backgroundPrimary)
                        .border(
                            width = refBaselineDp(0.73828125f),
                            color = Colors.backgroundActionBarDivider,
                            shape = dialogCutShape,
                        )
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                        ) {}
                        .padding(24.dp),
                ) {
                    Text(
                        text = stringResource(R.string.game_custom_layout_select_type_title),
                        color = GameMenuTheme.textPrimary,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold,
                    )

                    Spacer(Modifier.height(8.dp))

                    Text(
                        text = stringResource(R.string.game_custom_layout_select_type_desc),
                        color = GameMenuTheme.textSecondary,
                        fontSize = 14.sp,
                        lineHeight = 20.sp,
                    )

                    Spacer(Modifier.height(20.dp))

                    // Both branches build the same two cards with the same selection logic; only
                    // the container differs, so any change to one card must be copied into the
                    // other branch.
                    if (isCompactWidth) {
                        Column(
                            modifier = Modifier.fillMaxWidth(),
                            verticalArrangement = Arrangement.spacedBy(16.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            // Reading selectedFamily.value here makes each card recompose when the
                            // pick changes, so exactly one card shows as selected at a time.
                            MenuOptionCard(
                                label = stringResource(R.string.game_custom_layout_gamepad),
                                iconPainter = painterResource(R.drawable.ic_setting_gamepad),
                                isSelected = selectedFamily.value == InputControlFamily.Gamepad,
                                onClick = { selectedFamily.value = InputControlFamily.Gamepad },
                                modifier = Modifier.height(refBaselineDp(253.125f)),
                            )
                            MenuOptionCard(
                                label = stringResource(R.string.game_custom_layout_keyboard_mouse),
                                iconPainter = painterResource(R.drawable.ic_setting_keyboard),
                                isSelected = selectedFamily.value == InputControlFamily.KeyboardMouse,
                                onClick = { selectedFamily.value = InputControlFamily.KeyboardMouse },
                                modifier = Modifier.height(refBaselineDp(253.125f)),
                            )
                        }
                    } else {
                        // Wide layout centers the two cards with a 16dp gap and aligns their tops.
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterHorizontally),
                            verticalAlignment = Alignment.Top,
                        ) {
                            MenuOptionCard(
                                label = stringResource(R.string.game_custom_layout_gamepad),
                                iconPainter = painterResource(R.drawable.ic_setting_gamepad),
                                isSelected = selectedFamily.value == InputControlFamily.Gamepad,
                                onClick = { selectedFamily.value = InputControlFamily.Gamepad },
                                modifier = Modifier.height(refBaselineDp(253.125f)),
                            )
                            MenuOptionCard(
                                label = stringResource(R.string.game_custom_layout_keyboard_mouse),
                                iconPainter = painterResource(R.drawable.ic_setting_keyboard),
                                isSelected = selectedFamily.value == InputControlFamily.KeyboardMouse,
                                onClick = { selectedFamily.value = InputControlFamily.KeyboardMouse },
                                modifier = Modifier.height(refBaselineDp(253.125f)),
                            )
                        }
                    }

                    // Footer follows the cards; both buttons share a fixed 132 by 40dp size
                    // regardless of the compact choice.
                    Spacer(Modifier.height(24.dp))

                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Cancel calls the same onDismiss as the backdrop and the dismiss request,
                        // so the caller cannot tell these three apart.
                        SelectionActionButton(
                            text = stringResource(R.string.cancel),
                            isPrimary = false,
                            onClick = onDismiss,
                            modifier = Modifier
                                .width(132.dp)
                                .height(40.dp),
                        )
                        Spacer(Modifier.width(12.dp))
                        // The value is read at click time, so the latest card tapped is sent; if
                        // no card was tapped, initialFamily is sent unchanged.
                        SelectionActionButton(
                            text = stringResource(R.string.create),
                            isPrimary = true,
                            onClick = { onConfirm(selectedFamily.value) },
                            modifier = Modifier
                                .width(132.dp)
                                .height(40.dp),
                        )
                    }
                }
            }
        }
    }
}

/**
 * modifier comes before onClick, so callers pass onClick by name, as both call sites above do.
 */
@Composable
private fun SelectionActionButton(
    text: String,
    isPrimary: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // One shape is used for clip, background and border so the fill, outline and touch ripple
    // share the same 4dp corners.
    val shape = RoundedCornerShape(4.dp)
    Box(
        modifier = modifier
            .clip(shape)
            .then(
                if (isPrimary) {
                    // Primary fills with the theme's submit gradient and, in the border below,
                    // gets a transparent outline so only the gradient shows.
                    Modifier.background(GameMenuTheme.submitButtonGradient, shape)
                } else {
                    // Secondary uses a faint white fill plus a divider-colored 0.5dp border, so it
                    // stays visible against the dark panel.
                    Modifier.background(Color.White.copy(alpha = 0.08f), shape)
                },
            )
            .border(
                width = 0.5.dp,
                color = if (isPrimary) Color.Transparent else Colors.backgroundActionBarDivider,
                shape = shape,
            )
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // Text color follows the same primary or secondary choice, and the size comes from
        // refBaselineSp rather than the fixed sp values used for the dialog's title and
        // description.
        Text(
            text = text,
            color = if (isPrimary) GameMenuTheme.textPrimary else GameMenuTheme.textSecondary,
            fontSize = refBaselineSp(25.3125f),
            fontWeight = FontWeight.SemiBold,
        )
    }
}
