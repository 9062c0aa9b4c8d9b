/*
 * Renders one order record as a card: a white panel with a colored status tag in its top-left
 * corner, and below it a column holding a title and price on one row and the order details
 * underneath. The tag's color and label come from the order status, and the title is either the
 * product name or a formatted token amount. All card content is wrapped in FontScaleLimiter with
 * maxScale 1.2.
 */
package com.android.xcompute.synos.feature.pay.orderrecords.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.android.xcompute.synos.core.designsystem.themes.FontScaleLimiter
import com.android.xcompute.synos.core.designsystem.themes.color999999
import com.android.xcompute.synos.core.designsystem.themes.emberRealmBlack
import com.android.xcompute.synos.core.designsystem.themes.futureWhite
import com.android.xcompute.synos.core.platform.util.toNumberString
import com.android.xcompute.synos.feature.pay.orderrecords.OrderRecordsContract
import com.limelight.R

@Composable
fun OrderRecordItem(
    order: OrderRecordsContract.OrderItem,
    modifier: Modifier = Modifier
) {
    // The outer box insets the card by 20dp on each side and 10dp above and below. Padding is
    // chained after the caller's modifier, so the caller's modifiers are applied first.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 10.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(futureWhite),
            contentAlignment = Alignment.TopStart
        ) {
            FontScaleLimiter(maxScale = 1.2f) {
                // The tag is a fixed 87 by 24 dp block in the status color. It is aligned
                // top-start inside the card box, so it sits on top of the column's upper padding
                // rather than pushing the column down.
                Box(
                    modifier = Modifier
                        .width(87.dp)
                        .height(24.dp)
                        .background(order.status.color)
                        .align(Alignment.TopStart),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = stringResource(order.status.displayTextResId),
                        color = futureWhite,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Medium
                    )
                }

                // The 32dp top padding clears the 24dp tag and leaves an 8dp gap before the title
                // row.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 20.dp, top = 32.dp, end = 20.dp, bottom = 16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {

                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = (order.subscriptionTierCode?.isNotBlank() ?: false).takeIf { it }
                                ?.let { order.productName }
                                ?: stringResource(
                                    R.string.tokens_amount,
                                    order.totalTokens.toNumberString()
                                ),
                            color = emberRealmBlack,
                            fontSize = 16.sp,
                            fontWeight = FontWeight(1000)
                        )
                        // The weighted spacer takes the remaining row width, pushing the price to
                        // the end edge.
                        Spacer(modifier = Modifier.weight(1f))
                        Text(
                            text = order.price,
                            color = emberRealmBlack,
                            fontSize = 16.sp,
                            fontWeight = FontWeight(1000)
                        )
                    }

                    Spacer(modifier = Modifier.height(8.dp))

                    // Order details are shown as a grey 12sp secondary line under the title row.
                    Text(
                        text = order.orderInfo,
                        color = color999999,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Normal,
                    )
                }
            }
        }
    }
}
