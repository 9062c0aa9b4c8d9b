/*
 * Holds the title, message and icon type for one top-up dialog.
 */
package com.limelight.ui.pay

import com.android.xcompute.synos.core.designsystem.components.dialog.CommonDialogContract

internal data class TopUpDialog(
    val title: String,
    val message: String,
    val iconType: CommonDialogContract.IconType,
)
