/*
 * Holds a balance and a frozen amount, both in cents, with a currency.
 */
package com.limelight.ui.profile

data class BalanceUiModel(
  val balanceCents: Long,
  val frozenCents: Long,
  val currency: String
)
