/*
 * Draws a selectable purchase card for a token product in Compose. The card shows estimated
 * playtime, an optional hourly price, the base token count, a bonus row or an empty placeholder,
 * and a price button. TokenSkuCard is the public entry point. It works out the bonus percent once
 * and draws the card body inside an outer Box. Later siblings in that Box carry higher zIndex
 * values, so the selection border, checkmark and promo tag paint on top of the body. The card
 * surface and PriceButton both call the same onSelect callback. FontScaleLimiter(1.2f) wraps the
 * card content and the promo label.
 */
package com.android.xcompute.synos.feature.pay.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.CutCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex

import com.android.xcompute.synos.core.designsystem.themes.AutoSizeText
import com.android.xcompute.synos.core.designsystem.themes.bonusGreen
import com.android.xcompute.synos.core.designsystem.themes.bonusGreenBg
import com.android.xcompute.synos.core.designsystem.themes.futureWhite
import com.android.xcompute.synos.core.designsystem.themes.tokenButtonGradientEnd
import com.android.xcompute.synos.core.designsystem.themes.tokenButtonGradientStart
import com.android.xcompute.synos.core.designsystem.themes.tokenCardShadow
import com.android.xcompute.synos.core.designsystem.themes.tokenGrayText
import com.android.xcompute.synos.core.designsystem.themes.tokenPlaytimeBlue
import com.android.xcompute.synos.core.designsystem.themes.FontScaleLimiter
import com.android.xcompute.synos.core.designsystem.themes.skuCardShape
import com.android.xcompute.synos.core.model.payment.Product
import com.android.xcompute.synos.core.platform.util.toNumberString
import com.limelight.R

/**
 * Builds one SKU card. The caller's modifier sizes the outer Box, and the inner Box is the visible
 * card. When useIntrinsicWidth is false, the card fills the width it is offered; when true, no
 * width is set, so the content decides it. isSelected only adds the black border and the checkmark
 * overlay and leaves the body unchanged.
 */
@Composable
fun TokenSkuCard(
    product: Product,
    isSelected: Boolean,
    onSelect: () -> Unit,
    modifier: Modifier = Modifier,
    useIntrinsicWidth: Boolean = false,
) {
    val bonusTokens = product.bonusTokens
    // Bonus is a whole-number percent of the base amount, and integer division drops the
    // remainder. For example, bonus 45 on base 300 gives 4500 / 300 = 15, while bonus 2 on base
    // 300 gives 200 / 300 = 0. The base > 0 guard avoids dividing by zero and yields 0 instead.
    val bonusPercent = if (product.baseTokens > 0) bonusTokens * 100 / product.baseTokens else 0
    // The badge needs both a positive bonus and a positive percent. A bonus small enough to round
    // to 0 percent gets empty text, and the same test further down then hides the whole bonus row.
    val bonusBadgeText = if (bonusTokens > 0 && bonusPercent > 0) {
        stringResource(R.string.token_sku_bonus_more_format, bonusPercent)
    } else {
        ""
    }

    Box(
        modifier = modifier
    ) {
        Box(
            modifier = if (useIntrinsicWidth) {
                Modifier
                    .shadow(
                        elevation = 16.dp,
                        shape = skuCardShape,
                        ambientColor = tokenCardShadow,
                        spotColor = tokenCardShadow,
                    )
                    .clip(skuCardShape)
                    .background(futureWhite)
                    .clickable(onClick = onSelect)
            } else {
                Modifier
                    .fillMaxWidth()
                    .shadow(
                        elevation = 16.dp,
                        shape = skuCardShape,
                        ambientColor = tokenCardShadow,
                        spotColor = tokenCardShadow,
                    )
                    .clip(skuCardShape)
                    .background(futureWhite)
                    .clickable(onClick = onSelect)
            },
        ) {
            FontScaleLimiter(1.2f) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 14.dp, vertical = 14.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Playtime is passed to the playtime_hrs format as fractional hours; for
                    // example, 150 estimated minutes becomes 2.5.
                    Spacer(modifier = Modifier.height(4.dp))

                    // Primary data: estimated playtime (blue)
                    Text(
                        text = stringResource(R.string.playtime_hrs, product.estimatedPlayMinutes / 60.0),
                        color = tokenPlaytimeBlue,
                        fontSize = 23.sp,
                        fontWeight = FontWeight.Black,
                        modifier = Modifier.fillMaxWidth(),
                        textAlign = TextAlign.Center,
                        lineHeight = 23.sp,
                        maxLines = 2,
                    )

                    // Hourly price (gray), only shown when available
                    product.formattedHourlyPrice()?.let { hourly ->
                        Text(
                            text = stringResource(R.string.playtime_hourly_price, hourly),
                            color = tokenGrayText,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Medium,
                            modifier = Modifier.fillMaxWidth(),
                            textAlign = TextAlign.Center,
                        )
                    }
                    Spacer(modifier = Modifier.height(2.dp))

                    Text(
                        text = stringResource(R.string.total_tokens),
                        color = tokenGrayText,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Medium,
                    )

                    // Only baseTokens is printed here. The bonus amount appears on its own in the
                    // green row below, so this figure excludes the bonus.
                    Text(
                        text = product.baseTokens.toNumberString(),
                        color = Color.Black,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Black,
                        modifier = Modifier.fillMaxWidth(),
                        textAlign = TextAlign.Center,
                        lineHeight = 20.sp,
                    )

                    // The bonus row pairs a "+N" figure with a shaded badge holding the localized
                    // percent text.
                    if (bonusTokens > 0 && bonusPercent > 0) {
                        Spacer(modifier = Modifier.height(4.dp))
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // weight(1f) gives the "+N" figure whatever width remains after the
                            // badge has been measured.
                            AutoSizeText(
                                text = "+$bonusTokens",
                                fontSize = 15.sp,
                                fontWeight = FontWeight.Black,
                                color = bonusGreen,
                                modifier = Modifier.weight(1f),
                            )
                            Box(
                                modifier = Modifier
                                    .background(
                                        bonusGreenBg,
                                        shape = androidx.compose.ui.graphics.RectangleShape,
                                    )
                                    .padding(horizontal = 6.dp, vertical = 2.dp),
                                contentAlignment = Alignment.TopStart,
                            ) {
                                // Badge text of up to 12 characters goes to AutoSizeText. Longer
                                // localized text falls back to a centered Text limited to two
                                // lines.
                                if (bonusBadgeText.length <= 12) {
                                    AutoSizeText(
                                        text = bonusBadgeText,
                                        fontSize = 10.sp,
                                        fontWeight = FontWeight.Black,
                                        color = bonusGreen,
                                    )
                                } else {
                                    Text(
                                        text = bonusBadgeText,
                                        color = bonusGreen,
                                        fontSize = 10.sp,
                                        fontWeight = FontWeight.Black,
                                        textAlign = TextAlign.Center,
                                        maxLines = 2,
                                    )
                                }
                            }
                        }
                    } else {
                        // With no bonus to show, this reserves a fixed 24dp empty row where the
                        // bonus row would be. The price button therefore keeps a gap above it.
                        Spacer(modifier = Modifier.height(4.dp))
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(24.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top,
                        ) {
                        }
                    }

                    Spacer(modifier = Modifier.height(10.dp))

                    // The button reuses onSelect, so a tap on the price selects the product just
                    // as a tap on the card body does.
                    PriceButton(
                        price = product.formattedPrice(),
                        onClick = onSelect,
                    )
                }
            }
        }

        // These overlays come after the card body and carry zIndex 2, so they draw over it.
        // matchParentSize makes the 4dp border follow the outer Box, which wraps the card, so the
        // border traces skuCardShape around the whole card.
        if (isSelected) {
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .border(4.dp, Color.Black, skuCardShape)
                    .zIndex(2f),
            )
            SelectedCheckMark(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .zIndex(2f),
            )
        }

        // The value is copied into a local so that the isNullOrEmpty check smart-casts it to a
        // non-null String for PromoLabel.
        val promoDescription = product.promoDescription
        if (!promoDescription.isNullOrEmpty()) {
            // The negative offset pushes the tag slightly past the card's top-left corner. zIndex
            // 3 keeps it above the selection border and checkmark, which use 2.
            PromoLabel(
                promoText = promoDescription,
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .offset(x = (-2).dp, y = (-6).dp)
                    .zIndex(3f),
            )
        }
    }
}

/**
 * Draws a black tile with its top-end corner cut by 8dp and a white 16dp check icon inside. The
 * caller places it at TopEnd of the card. Its contentDescription is null, so accessibility
 * services get no label for the icon.
 */
@Composable
private fun SelectedCheckMark(
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .clip(
                CutCornerShape(
                    topStart = 0.dp,
                    topEnd = 8.dp,
                    bottomEnd = 0.dp,
                    bottomStart = 0.dp,
                )
            )
            .background(Color.Black)
            .padding(4.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Icon(
            painter = painterResource(R.drawable.ic_check),
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = futureWhite,
        )
    }
}

/**
 * Draws a full-width price bar at least 42dp high with the token button gradient behind it. The
 * price string is centered in white and may wrap to two lines. The bar has its own clickable that
 * calls onClick.
 */
@Composable
private fun PriceButton(
    price: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 42.dp)
            .clip(androidx.compose.ui.graphics.RectangleShape)
            .background(
                Brush.linearGradient(
                    listOf(tokenButtonGradientStart, tokenButtonGradientEnd),
                ),
                shape = androidx.compose.ui.graphics.RectangleShape,
            )
            .clickable(onClick = onClick)
            .padding(horizontal = 8.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = price,
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center,
            lineHeight = 18.sp,
            maxLines = 2,
        )
    }
}

/**
 * Picks a promo tag style from the length of the text. Text of up to 12 characters sits on a tag
 * drawable, and the longer drawable is used once the text passes 5 characters. Text over 12
 * characters instead goes in a gradient box with a clipped corner. For example, "HOT" (3
 * characters) uses ic_rectangle_tag, "LIMITED" (7) uses ic_rectangle_tag_long, and "FIRST
 * PURCHASE" (14) uses the gradient box.
 */
@Composable
private fun PromoLabel(
    promoText: String,
    modifier: Modifier = Modifier,
) {
    val shouldWrap = promoText.length > 12

    FontScaleLimiter(1.2f) {
        if (!shouldWrap) {
            Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
                // The drawable acts as the tag background and sets the Box size. The text is then
                // centered over it rather than sizing the tag.
                Icon(
                    painter = painterResource(
                        if (promoText.length > 5) R.drawable.ic_rectangle_tag_long
                        else R.drawable.ic_rectangle_tag
                    ),
                    contentDescription = null,
                    modifier = Modifier,
                    tint = Color.Unspecified,
                )

                Text(
                    text = promoText,
                    color = Color.White,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Black,
                    maxLines = 2,
                    modifier = Modifier
                        .align(Alignment.Center)
                        .padding(start = 8.dp, end = 16.dp),
                )
            }
        } else {
            Box(
                modifier = modifier
                    .widthIn(max = 144.dp)
                    .clip(
                        CutCornerShape(
                            topStart = 0.dp,
                            topEnd = 8.dp,
                            bottomEnd = 0.dp,
                            bottomStart = 0.dp,
                        )
                    )
                    .background(
                        Brush.linearGradient(
                            listOf(tokenButtonGradientStart, tokenButtonGradientEnd),
                        ),
                        shape = androidx.compose.ui.graphics.RectangleShape,
                    )
                    .padding(horizontal = 8.dp, vertical = 4.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                // This branch uses a smaller 10sp font with a 12sp line height, so two wrapped
                // lines stay compact inside the box.
                Text(
                    text = promoText,
                    color = Color.White,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Black,
                    textAlign = TextAlign.Center,
                    lineHeight = 12.sp,
                    maxLines = 2,
                    modifier = Modifier.align(Alignment.Center),
                )
            }
        }
    }
}
