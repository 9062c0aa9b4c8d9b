/*
 * Holds the title, message and icon type for one member center dialog.
 */
package com.limelight.ui.subscription

import com.android.xcompute.synos.core.designsystem.components.dialog.CommonDialogContract

internal data class MemberCenterDialog(
    val title: String,
    val message: String,
    val iconType: CommonDialogContract.IconType,
)
