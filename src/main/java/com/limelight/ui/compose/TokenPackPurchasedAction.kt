/*
 * Reacts to a purchased pack id. Buying the new-user pack hides the gift offer, and every purchase
 * bumps the reload key.
 */
package com.limelight.ui.compose

import androidx.compose.runtime.MutableState

internal class TokenPackPurchasedAction(
    private val showNewUserGift: MutableState<Boolean>,
    private val newUserGiftReloadKey: MutableState<Int>,
) : (String) -> Unit {
    override fun invoke(p1: String) {
        if (p1 == "token_pack_newuser") {
            showNewUserGift.value = false
        }
        // The key changes on every call, even when the same id repeats. For example, 3 becomes 4.
        newUserGiftReloadKey.value = newUserGiftReloadKey.value + 1
    }
}
