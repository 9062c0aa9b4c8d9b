/*
 * Supplies three prebuilt composable lambdas for the startup subscription prompt: the subscribe
 * button label, the close button icon and the list of four benefits. Because they are vals on an
 * object, each lambda is created once and reused on every composition. Each lambda must be invoked
 * in its matching receiver scope. The label needs a RowScope. The benefit list needs a
 * BoxWithConstraintsScope, since it reads maxWidth to choose between two layouts. Text and content
 * description come from string resources, so they follow the device locale.
 */
package com.limelight.ui.subscription

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.android.xcompute.synos.core.designsystem.themes.futureWhite
import com.limelight.R

object ComposableSingletons {
    // Label of the subscribe button.
    internal val lambda_1: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.startup_subscription_cta),
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            lineHeight = 20.sp,
        )
    }

    // Icon of the close button.
    internal val lambda_2: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = stringResource(R.string.startup_subscription_close_description),
            modifier = Modifier.size(20.dp),
            tint = futureWhite.copy(alpha = 0.78f),
        )
    }

    // Benefit list: two per row when there is room, otherwise a single column.
    internal val lambda_3: @Composable BoxWithConstraintsScope.() -> Unit = {
        val isWide = maxWidth >= 360.dp
        if (isWide) {
            // When maxWidth is 360.dp or more, for example 400.dp, the benefits are laid out as
            // two rows of two; at 359.dp the else branch stacks them instead.
            Column(
                verticalArrangement = Arrangement.spacedBy(14.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(14.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Giving both items weight(1f) splits the width left after the 14.dp gap
                    // equally, so at 400.dp each item gets (400 - 14) / 2 = 193.dp.
                    StartupBenefitItem(
                        R.string.startup_subscription_benefit_hourly_value,
                        Modifier.weight(1f),
                    )
                    StartupBenefitItem(
                        R.string.startup_subscription_benefit_priority_queue,
                        Modifier.weight(1f),
                    )
                }
                // The second row repeats the first row's spacing and weights so the two columns
                // line up vertically.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(14.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    StartupBenefitItem(
                        R.string.startup_subscription_benefit_longer_sessions,
                        Modifier.weight(1f),
                    )
                    StartupBenefitItem(
                        R.string.startup_subscription_benefit_higher_quality,
                        Modifier.weight(1f),
                    )
                }
            }
        } else {
            // The narrow layout uses a slightly tighter 13.dp gap and passes no weight modifiers.
            Column(
                verticalArrangement = Arrangement.spacedBy(13.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // The order matches the wide layout read row by row, so both layouts list the
                // benefits in the same sequence.
                StartupBenefitItem(R.string.startup_subscription_benefit_hourly_value)
                StartupBenefitItem(R.string.startup_subscription_benefit_priority_queue)
                StartupBenefitItem(R.string.startup_subscription_benefit_longer_sessions)
                StartupBenefitItem(R.string.startup_subscription_benefit_higher_quality)
            }
        }
    }
}
