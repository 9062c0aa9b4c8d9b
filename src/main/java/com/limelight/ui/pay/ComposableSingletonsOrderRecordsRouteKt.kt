package com.limelight.ui.pay

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.android.xcompute.synos.core.designsystem.themes.EmberRealmBlack
import com.limelight.R

// Header row shown above the token activity list.
internal val tokenActivityTitle: @Composable LazyItemScope.() -> Unit = {
    Text(
        stringResource(R.string.token_activity),
        Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
        EmberRealmBlack,
        fontSize = 18.sp,
        fontWeight = FontWeight(1000),
    )
}
