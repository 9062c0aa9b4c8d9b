package com.android.xcompute.synos.feature.pay.orderrecords.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.android.xcompute.synos.core.designsystem.components.dialog.CommonDialog
import com.android.xcompute.synos.core.designsystem.components.dialog.CommonDialogContract
import com.limelight.R

/**
 * The help centre of the order records page: the same support contact the About page gives.
 */
@Composable
fun ContactSupportDialog(onDismiss: () -> Unit) {
    CommonDialog(
        show = true,
        title = stringResource(R.string.help_center),
        message = stringResource(R.string.about_contact_qq),
        iconType = CommonDialogContract.IconType.Info,
        showDismissButton = false,
        onConfirm = onDismiss,
        onDismiss = onDismiss,
    )
}
