/*
 * Pairs a string-resource title id with the URL it links to.
 */
package com.limelight.ui.profile

import androidx.annotation.StringRes

internal data class AboutLink(
  @param:StringRes val titleResId: Int,
  val url: String
)
