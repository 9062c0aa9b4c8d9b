/*
 * Holds prebuilt composable lambdas for the member center: a back icon, a billing-history image,
 * and two lambdas that render MemberCenterScreenPreviewContent. Each lambda is created once as a
 * property of a singleton object, so the same instance is reused wherever it is passed as content.
 */
package com.android.xcompute.synos.feature.subscription.membercenter

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import com.android.xcompute.synos.core.designsystem.themes.futureWhite
import com.limelight.R

internal object ComposableSingletons {
    /**
     * Icon applies its tint to the vector, so the back drawable draws in futureWhite at 22 dp.
     */
    internal val lambda1: @Composable (() -> Unit) = {
        Icon(
            imageVector = ImageVector.vectorResource(R.drawable.ic_back),
            contentDescription = stringResource(R.string.back),
            modifier = Modifier.size(22.dp),
            tint = futureWhite
        )
    }
    /**
     * Image applies no tint, so the billing-history drawable keeps its own colors at 28 dp.
     */
    internal val lambda2: @Composable (() -> Unit) = {
        Image(
            painter = painterResource(R.drawable.ic_sub_history),
            contentDescription = stringResource(R.string.view_billing_history),
            modifier = Modifier.size(28.dp)
        )
    }
    private val lambda3: @Composable (() -> Unit) = {
            MemberCenterScreenPreviewContent()
        }
    private val lambda4: @Composable (() -> Unit) = {
            MemberCenterScreenPreviewContent()
        }
}
