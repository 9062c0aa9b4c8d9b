/*
 * Renders a settings screen from a SettingsUiState: a top bar with back navigation, then either a
 * centred spinner while loading or a lazy list that turns each SettingItem into a row.
 * SettingsScreen is the entry point and picks one row composable for each item subtype. Each row
 * composable reads only its own item. Clicks and toggle changes are not handled here; they are
 * passed up through the callbacks carried by the items and by SettingsScreen's parameters. Action
 * and toggle rows are white on the gunmetalGray scaffold, while headers, spacers and footers draw
 * no white, so they appear on that grey.
 */
package com.android.xcompute.synos.feature.profile.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.android.xcompute.synos.core.designsystem.components.button.BrandSwitch
import com.android.xcompute.synos.core.designsystem.themes.Gradient
import com.android.xcompute.synos.core.designsystem.themes.black50
import com.android.xcompute.synos.core.designsystem.themes.black70
import com.android.xcompute.synos.core.designsystem.themes.colorD9D9D9
import com.android.xcompute.synos.core.designsystem.themes.futureWhite
import com.android.xcompute.synos.core.designsystem.themes.gunmetalGray
import com.limelight.R

/**
 * Tapping the title calls onDebugClick; with the default empty lambda the tap has no effect.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    state: SettingsUiState,
    onBackClick: () -> Unit,
    onDebugClick: () -> Unit = {}
) {
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = {
                    Text(
                        text = stringResource(R.string.settings_title),
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.clickable { onDebugClick() }
                    )
                },
                navigationIcon = {
                    IconButton(onClick = onBackClick) {
                        // The bar's content colour tints it, so it stays dark on the white bar.
                        ComposableSingletonsSettingsScreenKt.lambda1()
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = futureWhite
                )
            )
        },
        containerColor = gunmetalGray
    ) { innerPadding ->
        if (state.isLoading) {
            // While isLoading is true the spinner replaces the whole list, so no row composables
            // run until loading ends.
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator()
            }
        } else {
            // Passing innerPadding as contentPadding keeps the first row clear of the top bar
            // instead of placing it underneath.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = innerPadding
            ) {
                // Each item's id is its lazy-list key, so ids must be unique within state.items
                // because Compose rejects duplicate keys. Stable ids also let rows keep their
                // state when items move.
                items(
                    items = state.items,
                    key = { it.id }
                ) { item ->
                    when (item) {
                        is SettingItem.Header -> SettingHeaderItem(item)
                        is SettingItem.Toggle -> SettingToggleItem(item)
                        is SettingItem.Action -> SettingActionItem(item)
                        is SettingItem.Divider -> SettingDividerItem(item)
                        is SettingItem.FooterVersion -> SettingFooterVersionItem(item)
                        is SettingItem.FooterLinks -> SettingFooterLinksItem(item)
                    }
                }
            }
        }
    }
}

/**
 * The header has no background of its own, so it sits on the grey scaffold between white rows. Its
 * padding is 20dp on top and 5dp below, which groups it with the rows that follow.
 */
@Composable
fun SettingHeaderItem(item: SettingItem.Header) {
    Text(
        text = stringResource(item.titleResId),
        style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Bold),
        color = black50,
        modifier = Modifier.fillMaxWidth().padding(start = 15.dp, top = 20.dp, end = 15.dp, bottom = 5.dp)
    )
}

@Composable
fun SettingActionItem(item: SettingItem.Action) {
    // BoxWithConstraints supplies maxWidth, the width offered to the row, which decides where the
    // value goes. At 380dp, a 9-character value stays inline, capped at 96dp because 380 < 400; at
    // 420dp the cap would be 128dp. A 20-character value, or any value at a width under 360dp,
    // moves below the title instead.
    BoxWithConstraints {
        val normalizedValue = item.value
        // Destructive rows never show the value, so the test starts with !isDestructive. A null
        // value also leaves this false, so the trailing slot holds only the arrow.
        val shouldShowValueBelow = !item.isDestructive && normalizedValue != null &&
            (maxWidth < 360.dp || normalizedValue.length > 14)
        val inlineValueMaxWidth = if (maxWidth < 400.dp) 96.dp else 128.dp

        // A destructive row is a centred black title with no supporting or trailing content, 6dp
        // of extra vertical padding and no divider. Other rows show the value, inline or below,
        // and an arrow. The background comes before clickable, so the ripple draws over the white,
        // and the extra padding comes after it, so the padding is inside the tap area.
        ListItem(
            headlineContent = {
                Text(
                    text = stringResource(item.titleResId),
                    color = if (item.isDestructive) Color.Black else Color.Unspecified,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 2,
                    modifier = if (item.isDestructive) Modifier.fillMaxWidth().wrapContentWidth(Alignment.CenterHorizontally) else Modifier
                )
            },
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White)
                .clickable(onClick = item.onClick)
                .then(if (item.isDestructive) Modifier.padding(vertical = 6.dp) else Modifier)
            ,
            supportingContent = if (item.isDestructive || !shouldShowValueBelow) null else {
                {
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // The value cannot be null whenever this slot exists, because
                        // shouldShowValueBelow requires a non-null value; the ?: only satisfies
                        // the type.
                        Text(
                            text = normalizedValue ?: "",
                            color = Color.Gray,
                            fontSize = 14.sp,
                            maxLines = 2
                        )
                    }
                }
            },
            trailingContent = if (item.isDestructive) null else {
                {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The inline value appears only when it is not shown below, so it is never
                        // drawn twice. The 4dp spacer separates it from the arrow.
                        if (!shouldShowValueBelow && normalizedValue != null) {
                            Text(
                                text = normalizedValue,
                                color = Color.Gray,
                                fontSize = 14.sp,
                                textAlign = TextAlign.End,
                                maxLines = 2,
                                modifier = Modifier.widthIn(max = inlineValueMaxWidth)
                            )
                            Spacer(modifier = Modifier.width(4.dp))
                        }
                        // Solo mostramos la flecha si no es destructivo
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                            contentDescription = null,
                            tint = Color.Gray
                        )
                    }
                }
            },
            colors = ListItemDefaults.colors(containerColor = Color.White)
        )
    }
    // The divider is outside BoxWithConstraints, so it spans the whole row, and it is left out for
    // destructive rows.
    if (!item.isDestructive) {
        HorizontalDivider(thickness = 0.5.dp, color = Color.LightGray.copy(alpha = 0.5f))
    }
}

@Composable
fun SettingToggleItem(item: SettingItem.Toggle) {
    // A disabled toggle keeps its layout but dims the title to 55% and the caption to 70%, and
    // BrandSwitch gets enabled = false. With no captionResId the supporting slot is null. The
    // switch shows item.isChecked and reports taps to item.onCheckedChange, so it only changes
    // position when the caller supplies an updated item.
    ListItem(
        headlineContent = {
            Text(
                text = stringResource(item.titleResId),
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                color = Color.Unspecified,
                maxLines = 2,
                modifier = Modifier.alpha(if (item.isEnabled) 1f else 0.55f)
            )
        },
        supportingContent = item.captionResId?.let { captionResId ->
            {
                Text(
                    text = stringResource(captionResId),
                    fontSize = 12.sp,
                    color = black50,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.alpha(if (item.isEnabled) 1f else 0.7f)
                )
            }
        },
        trailingContent = {
            BrandSwitch(
                checked = item.isChecked,
                onCheckedChange = item.onCheckedChange,
                enabled = item.isEnabled,
                checkedTrackBrush = Gradient.switchCheckedGradient,
                uncheckedTrackBrush = SolidColor(colorD9D9D9)
            )
        },
        colors = ListItemDefaults.colors(containerColor = Color.White),
        modifier = Modifier.fillMaxWidth().background(Color.White)
    )
    // Unlike action rows, every toggle row gets this divider.
    HorizontalDivider(
        thickness = 0.5.dp,
        color = Color.LightGray.copy(alpha = 0.5f)
    )
}

@Composable
fun SettingFooterVersionItem(item: SettingItem.FooterVersion) {
    // Builds "title : value"; if the title string were Version and the value 2.1, the text would
    // read "Version : 2.1".
    val text = "${stringResource(item.titleResId)} : ${item.value}"
    // The gunmetalGray background matches the scaffold, so the footer blends into the area below
    // the last white row.
    Text(
        text = text,
        fontSize = 11.sp,
        color = black50,
        modifier = Modifier
            .fillMaxWidth()
            .background(gunmetalGray)
            .padding(top = 16.dp, bottom = 10.dp),
        textAlign = TextAlign.Center
    )
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun SettingFooterLinksItem(item: SettingItem.FooterLinks) {
    // The 12dp side padding is applied before the content is measured, so maxWidth is the width
    // inside it. For example, a 380dp row gives 356dp, which is under 360dp and selects the 9sp
    // font.
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxWidth()
            .background(gunmetalGray)
            .padding(start = 12.dp, end = 12.dp, bottom = 24.dp)
    ) {
        // Smaller link text on narrow screens
        val linkFontSize = if (maxWidth < 360.dp) 9.sp else 10.sp

        // FlowRow wraps the links onto extra lines, centres each line and puts 4dp between lines.
        // Links and separators are separate children, so they wrap independently of each other.
        FlowRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            item.links.forEachIndexed { index, link ->
                Text(
                    text = stringResource(link.titleResId),
                    color = black70,
                    fontSize = linkFontSize,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .clickable(onClick = link.onClick)
                        .padding(vertical = 2.dp)
                )
                // A separator follows every link except the last: three links give link | link |
                // link, one link gives no separator, and an empty list draws nothing.
                if (index != item.links.lastIndex) {
                    Text(
                        text = "|",
                        color = black70,
                        fontSize = linkFontSize,
                        modifier = Modifier.padding(
                            horizontal = 6.dp,
                            vertical = 2.dp
                        )
                    )
                }
            }
        }
    }
}

@Composable
fun SettingDividerItem(item: SettingItem.Divider) {
    // The divider item is a blank vertical gap with no background, so the grey scaffold shows
    // through. heightDp is turned into dp directly, so a value of 8 gives an 8dp gap.
    Spacer(
        modifier = Modifier
            .fillMaxWidth()
            .height(item.heightDp.dp)
    )
}
