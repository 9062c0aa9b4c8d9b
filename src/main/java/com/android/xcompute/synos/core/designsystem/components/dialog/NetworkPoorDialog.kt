package com.android.xcompute.synos.core.designsystem.components.dialog

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.limelight.R

// Content of the dialog's confirm button
internal val okButtonContent: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.dialog_ok),
        fontSize = 16.sp,
        fontWeight = FontWeight.SemiBold,
    )
}
