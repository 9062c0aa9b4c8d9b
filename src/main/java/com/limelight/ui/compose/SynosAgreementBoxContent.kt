/*
 * Produces the content for an agreement dialog box: a fixed-style card with a title, a message
 * passed through the legal-link annotator, and a disagree/agree button pair wired to the caller's
 * callbacks. The content runs inside a constraints-aware box and reads the available width from
 * that scope to size the card. The caller supplies the context and both handlers and decides what
 * cancelling or confirming does. Nothing here closes the dialog itself.
 */
package com.limelight.ui.compose

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.limelight.R
import com.limelight.compliance.CaijiLegalLinks

/**
 * Returns an extension lambda on the box scope rather than drawing directly, so the stringResource
 * lookups and maxWidth read happen only when the box composes it. The card width is the smaller of
 * maxWidth and 336dp: a 300dp-wide box gives a 300dp card, and a 400dp box gives 336dp.
 */
internal fun synosAgreementBoxContent(
    context: Context,
    onCancel: () -> Unit,
    onConfirm: () -> Unit,
): @Composable BoxWithConstraintsScope.() -> Unit =
    {
        val dialogWidth = minOf(maxWidth, 336.dp)
        Surface(
            modifier = Modifier.width(dialogWidth),
            shape = RoundedCornerShape(8.dp),
            color = Color(0xFFEFF3F6),
            shadowElevation = 8.dp,
        ) {
            // The padding sits inside the fixed-width card, so the content width is the card width
            // minus 50dp, for example 286dp on a 336dp card.
            Column(
                modifier = Modifier.padding(horizontal = 25.dp, vertical = 32.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The title fills the width so its centered text spans the whole card line, and it
                // leaves a 16dp gap before the message.
                Text(
                    text = stringResource(R.string.login_user_agreement_title),
                    modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp),
                    color = Color.Black,
                    fontSize = 21.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    lineHeight = 26.sp,
                )
                // The context and the resolved message go to CaijiLegalLinks.annotate together
                // with the purple underlined link style. The result shows in gray with a 28dp gap
                // before the buttons.
                Text(
                    text = CaijiLegalLinks.annotate(
                        context,
                        stringResource(R.string.login_user_agreement_message),
                        TextLinkStyles(
                            SpanStyle(
                                color = Color(0xFF3929A2),
                                textDecoration = TextDecoration.Underline,
                            ),
                        ),
                    ),
                    modifier = Modifier.padding(bottom = 28.dp),
                    color = Color(0xFF666666),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center,
                    lineHeight = 20.sp,
                )
                // Both buttons take weight 1f, so after the 16dp spacer they split the rest
                // evenly: on 286dp of content each gets 135dp.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Disagree sits on the left and passes onCancel through unchanged.
                    SynosDialogTextButton(
                        text = stringResource(R.string.dialog_disagree),
                        color = Color.Black,
                        onClick = onCancel,
                        modifier = Modifier.weight(1f),
                    )
                    Spacer(Modifier.width(16.dp))
                    // Agree reuses the purple link color and passes onConfirm through unchanged.
                    SynosDialogTextButton(
                        text = stringResource(R.string.dialog_i_agree),
                        color = Color(0xFF3929A2),
                        onClick = onConfirm,
                        modifier = Modifier.weight(1f),
                    )
                }
            }
        }
    }
