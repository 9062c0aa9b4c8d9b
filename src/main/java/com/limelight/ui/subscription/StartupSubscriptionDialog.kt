/*
 * Decides whether a subscription prompt should appear at startup and draws that prompt as a
 * full-window Compose dialog. The caller evaluates shouldShowStartupSubscriptionPrompt and feeds
 * the result into the visible flag of StartupSubscriptionDialog. The dialog holds no state of its
 * own and reports user choices only through the onSubscribe and onDismiss callbacks. Inside it, a
 * scrim holds a width-capped card made of a header from StartupSubscriptionHero, a title and
 * subtitle, a benefits area from StartupBenefitsGrid, and a subscribe button. StartupBenefitItem
 * renders a single check-marked label row.
 */
package com.limelight.ui.subscription

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.android.xcompute.synos.core.designsystem.themes.blastFlameVioletPurple
import com.android.xcompute.synos.core.designsystem.themes.futureWhite
import com.android.xcompute.synos.core.designsystem.themes.ticketButtonShape
import com.android.xcompute.synos.core.designsystem.themes.ticketDialogShape
import com.android.xcompute.synos.core.designsystem.themes.wallpoetFontFamily
import com.android.xcompute.synos.core.designsystem.themes.zeroBoundaryGreen
import com.limelight.R

/**
 * DialogBackground and DialogMutedText are internal, so they are visible across the module; the
 * two hero colors are private and used only by the hero gradient in this file.
 */
internal val DialogBackground = Color(0xFF0D0D15)
internal val DialogMutedText = Color(0xFFAAA7B5)
private val HeroDeepPurple = Color(0xFF24105A)
private val HeroMidnight = Color(0xFF121225)

/**
 * Returns true only when every condition holds. isVipSubscribed is nullable and compared with ==
 * false, so an unknown status (null) suppresses the prompt just as a confirmed subscription does.
 * For example, a signed-in user with features loaded, VIP enabled, storage ok, status false, the
 * session allowed and no stream running gets true, and the same user gets false once isStreaming
 * is true.
 */
fun shouldShowStartupSubscriptionPrompt(
    platformFeaturesLoaded: Boolean,
    isSignedIn: Boolean,
    vipSubscriptionsEnabled: Boolean,
    isStorageOk: Boolean,
    isVipSubscribed: Boolean?,
    canShowThisSession: Boolean,
    isStreaming: Boolean
): Boolean {
    return platformFeaturesLoaded &&
        isSignedIn &&
        vipSubscriptionsEnabled &&
        isStorageOk &&
        isVipSubscribed == false &&
        canShowThisSession &&
        !isStreaming
}

/**
 * When visible is false the function returns before any Dialog is composed. Neither callback hides
 * the dialog by itself, so the caller must flip visible. Back press, outside tap and the hero
 * close button all call onDismiss, and only the button calls onSubscribe.
 */
@Composable
fun StartupSubscriptionDialog(
    visible: Boolean,
    onSubscribe: () -> Unit,
    onDismiss: () -> Unit
) {
    if (!visible) return

    // usePlatformDefaultWidth = false lets the content span the whole window instead of the
    // platform dialog width. decorFitsSystemWindows = false lets it draw behind the system bars,
    // and the safeDrawing inset padding below keeps the card out of them.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = false
        )
    ) {
        // Modifier order matters here. The background comes before the inset padding, so the 78%
        // black scrim covers the system bars too. The insets and the 20/16 dp margin then shrink
        // the area left for the card.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.78f))
                .windowInsetsPadding(WindowInsets.safeDrawing)
                .padding(horizontal = 20.dp, vertical = 16.dp),
            contentAlignment = Alignment.Center
        ) {
            // BoxWithConstraints exposes maxHeight for the area left after the insets and margins,
            // and the Surface uses it as its height cap.
            BoxWithConstraints(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                // The card is at most 420 dp wide but fills narrower space. For example, a 360 dp
                // wide window with no side insets leaves 360 − 2·20 = 320 dp for the card, while a
                // wide tablet keeps it at 420 dp.
                Surface(
                    modifier = Modifier
                        .widthIn(max = 420.dp)
                        .fillMaxWidth()
                        .heightIn(max = maxHeight),
                    shape = ticketDialogShape,
                    color = DialogBackground,
                    shadowElevation = 20.dp,
                    border = BorderStroke(
                        1.dp,
                        Brush.horizontalGradient(
                            listOf(
                                blastFlameVioletPurple.copy(alpha = 0.92f),
                                zeroBoundaryGreen.copy(alpha = 0.7f)
                            )
                        )
                    )
                ) {
                    // Vertical scrolling works together with the heightIn cap. When the content is
                    // taller than maxHeight, as in a short landscape window, the hero and body
                    // scroll inside the card instead of being clipped.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .verticalScroll(rememberScrollState())
                    ) {
                        StartupSubscriptionHero(onDismiss = onDismiss)

                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 24.dp, vertical = 22.dp)
                        ) {
                            Text(
                                text = stringResource(R.string.startup_subscription_title),
                                modifier = Modifier.fillMaxWidth(),
                                color = futureWhite,
                                fontSize = 25.sp,
                                lineHeight = 31.sp,
                                fontWeight = FontWeight.Bold
                            )
                            Spacer(modifier = Modifier.height(7.dp))
                            Text(
                                text = stringResource(R.string.startup_subscription_subtitle),
                                modifier = Modifier.fillMaxWidth(),
                                color = DialogMutedText,
                                fontSize = 14.sp,
                                lineHeight = 20.sp
                            )

                            Spacer(modifier = Modifier.height(20.dp))
                            StartupBenefitsGrid()

                            Spacer(modifier = Modifier.height(22.dp))
                            // A fixed 52 dp height and zero default and pressed elevation keep the
                            // button flat. onSubscribe is passed straight through and does not
                            // close the dialog.
                            Button(
                                onClick = onSubscribe,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(52.dp),
                                shape = ticketButtonShape,
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = zeroBoundaryGreen,
                                    contentColor = Color(0xFF10120C)
                                ),
                                elevation = ButtonDefaults.buttonElevation(
                                    defaultElevation = 0.dp,
                                    pressedElevation = 0.dp
                                )
                            ) {
                                // The button content comes from ComposableSingletons.lambda_1,
                                // which receives the button's RowScope as its argument.
                                ComposableSingletons.lambda_1(this)
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws a fixed 178 dp header on a three-stop linear gradient. Children stack in declaration
 * order, starting at TopStart unless aligned. The 3 dp strip, the label row and the close button
 * occupy the top. The image is bottom-aligned and 126 dp tall, so it starts 178 − 126 = 52 dp
 * down, exactly where the 12 dp offset plus the 40 dp close button ends.
 */
@Composable
private fun StartupSubscriptionHero(onDismiss: () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(178.dp)
            .background(
                Brush.linearGradient(
                    colors = listOf(
                        blastFlameVioletPurple,
                        HeroDeepPurple,
                        HeroMidnight
                    )
                )
            ),
        contentAlignment = Alignment.TopStart
    ) {
        // This strip has no align modifier, so it takes the TopStart content alignment and fades
        // to transparent toward its end edge.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(3.dp)
                .background(
                    Brush.horizontalGradient(
                        colors = listOf(
                            zeroBoundaryGreen,
                            blastFlameVioletPurple,
                            Color.Transparent
                        )
                    )
                )
        )

        Row(
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(start = 24.dp, top = 22.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .size(7.dp)
                    .background(zeroBoundaryGreen)
            )
            Spacer(modifier = Modifier.width(9.dp))
            Text(
                text = "VIP ACCESS",
                color = futureWhite.copy(alpha = 0.92f),
                fontSize = 13.sp,
                lineHeight = 16.sp,
                fontFamily = wallpoetFontFamily
            )
        }

        // Padding is applied before size, so the 40 dp button sits 12 dp in from the top and end
        // edges. The translucent circle is drawn only within those 40 dp, and the button content
        // comes from ComposableSingletons.lambda_2.
        IconButton(
            onClick = onDismiss,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(top = 12.dp, end = 12.dp)
                .size(40.dp)
                .background(Color.Black.copy(alpha = 0.28f), CircleShape)
        ) {
            ComposableSingletons.lambda_2()
        }

        // A null contentDescription marks the image as decorative for accessibility. The 7 dp
        // vertical padding leaves 126 − 14 = 112 dp of height for the drawable.
        Image(
            painter = painterResource(R.drawable.ic_vip_queue),
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .height(126.dp)
                .padding(horizontal = 28.dp, vertical = 7.dp)
                .alpha(0.96f)
        )
    }
}

/**
 * Wraps ComposableSingletons.lambda_3 in BoxWithConstraints and passes it that scope. This gives
 * the content the measured maxWidth of the card body to lay out against.
 */
@Composable
private fun StartupBenefitsGrid() {
    BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
        ComposableSingletons.lambda_3(this)
    }
}

/**
 * labelResId must be a valid string resource id, because stringResource resolves it during
 * composition. The caller's modifier is applied first and then a 36 dp minimum height, so one-line
 * rows share that floor while longer labels can grow taller. The check icon has a null
 * description, so only the label text is announced.
 */
@Composable
internal fun StartupBenefitItem(
    labelResId: Int,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier
            .heightIn(min = 36.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A 24 dp circle with a faint fill and a stronger border holds the 15 dp check icon
        // centered.
        Box(
            modifier = Modifier
                .size(24.dp)
                .background(zeroBoundaryGreen.copy(alpha = 0.14f), CircleShape)
                .border(1.dp, zeroBoundaryGreen.copy(alpha = 0.48f), CircleShape),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = Icons.Default.Check,
                contentDescription = null,
                modifier = Modifier.size(15.dp),
                tint = zeroBoundaryGreen
            )
        }
        Text(
            text = stringResource(labelResId),
            modifier = Modifier.padding(start = 10.dp),
            color = futureWhite.copy(alpha = 0.88f),
            fontSize = 14.sp,
            lineHeight = 19.sp,
            fontWeight = FontWeight.Medium
        )
    }
}
