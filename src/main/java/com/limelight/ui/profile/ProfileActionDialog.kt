/*
 * Describes a dialog's title, message and button text; the button text defaults to "OK" and the
 * icon may be null.
 */
package com.limelight.ui.profile

import com.android.xcompute.synos.core.designsystem.components.dialog.CommonDialogContract.IconType

internal data class ProfileActionDialog(
  val title: String,
  val message: String,
  val confirmText: String = "OK",
  val iconType: IconType? = null
)
