/*
 * Shows a modal confirmation before blocking a user. It places a Compose Dialog around a
 * diagonally cut Surface that holds a centred column of text and two buttons. The caller supplies
 * the user name and both callbacks. The dialog keeps no state, so the caller decides when it is
 * shown and must stop showing it after either callback runs. Confirming calls onConfirm; the
 * go-back button, a back press or a tap outside the dialog all call onDismiss.
 */
package com.android.xcompute.synos.feature.home.post.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.android.xcompute.synos.core.designsystem.components.button.BrandButton
import com.android.xcompute.synos.core.designsystem.themes.black50
import com.android.xcompute.synos.core.designsystem.themes.colorFFA012
import com.android.xcompute.synos.core.designsystem.themes.diagonalCutShape
import com.android.xcompute.synos.core.designsystem.themes.emberRealmBlack
import com.android.xcompute.synos.core.designsystem.themes.futureWhite
import com.android.xcompute.synos.core.designsystem.themes.gunmetalGray
import com.limelight.R

/**
 * Its parameters are its only inputs and nothing is remembered between recompositions, so passing
 * a new userName just redraws the highlighted line.
 */
@Composable
fun BlockConfirmationDialog(
    userName: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    // onDismissRequest gets the same onDismiss as the go-back button, so every way of leaving
    // without confirming reaches the caller through one callback. usePlatformDefaultWidth keeps
    // the platform's standard dialog window width.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = true)
    ) {
        // fillMaxWidth(0.85f) is a fraction of the width the dialog window offers, not of the
        // screen. For example, a 400dp window gives a 340dp surface. The 8dp shadow lifts it off
        // the dim background.
        Surface(
            modifier = Modifier
                .fillMaxWidth(0.85f)
                .wrapContentHeight(),
            shape = diagonalCutShape,
            color = gunmetalGray,
            tonalElevation = 0.dp,
            shadowElevation = 8.dp
        ) {
            // The 19dp side padding narrows the content further. With a 340dp surface, the buttons
            // and text get 340 - 38 = 302dp.
            Column(
                modifier = Modifier.padding(horizontal = 19.dp, vertical = 30.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Are you sure title
                Text(
                    text = stringResource(R.string.are_you_sure),
                    color = emberRealmBlack,
                    fontSize = 21.sp,
                    fontWeight = FontWeight.Black,
                    lineHeight = 20.sp
                )

                // Fixed spacers set the vertical rhythm. The column adds no spacing of its own
                // because its arrangement is Top.
                Spacer(modifier = Modifier.height(15.dp))

                // Description text
                Text(
                    text = stringResource(R.string.block_user_tip_prefix),
                    color = emberRealmBlack,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center,
                    lineHeight = 18.sp
                )

                Spacer(modifier = Modifier.height(10.dp))

                // The prefix text, this name and the suffix text read as one sentence split over
                // three Text items, so the name can get its own colour. maxLines = 1 with an
                // ellipsis keeps a long name on a single line, so it cannot push the buttons down.
                Text(
                    text = userName,
                    color = colorFFA012, // Highlight user name
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    lineHeight = 18.sp
                )

                Spacer(modifier = Modifier.height(10.dp))

                Text(
                    text = stringResource(R.string.block_user_tip_suffix),
                    color = emberRealmBlack,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center,
                    lineHeight = 18.sp
                )

                Spacer(modifier = Modifier.height(12.dp))

                // This smaller 10sp note in black50 sits under the main message as secondary
                // detail.
                Text(
                    text = stringResource(R.string.block_user_tip),
                    color = black50,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center,
                    lineHeight = 18.sp
                )

                // The block button fills the padded width and only calls onConfirm. It does not
                // close the dialog itself.
                Spacer(modifier = Modifier.height(15.dp))

                // Block User button
                BrandButton(
                    text = stringResource(R.string.block_user),
                    onClick = onConfirm,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(40.dp),
                    containerColor = emberRealmBlack,
                    contentColor = futureWhite,
                    textStyle = MaterialTheme.typography.labelLarge.copy(
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Medium
                    )
                )

                // The go-back button is transparent with a thin 0.5dp black border, which sets it
                // apart from the filled confirm button. It shares onDismiss with a back press and
                // an outside tap.
                Spacer(modifier = Modifier.height(15.dp))

                // Go back button
                BrandButton(
                    text = stringResource(R.string.go_back),
                    onClick = onDismiss,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(40.dp),
                    containerColor = Color.Transparent,
                    contentColor = emberRealmBlack,
                    border = BorderStroke(0.5.dp, Color.Black),
                    textStyle = MaterialTheme.typography.labelLarge.copy(
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Medium
                    )
                )
            }
        }
    }
}
