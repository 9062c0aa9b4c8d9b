/*
 * Immutable snapshot of one user's identity, activity counts, balances and subscription or VIP
 * state, compared and copied by value.
 */
package com.android.xcompute.synos.core.model.profile

/**
 * totalBalance is stored as passed, not derived from freeBalance and paidBalance; the optional
 * expiry fields default to null.
 */
data class UserProfile(
    val id: Long,
    val username: String,
    val avatarUrl: String,
    val myInviteToken: String = "",
    val postCount: Int,
    val playCount: Int,
    val receivedLikes: Int,
    val freeBalance: Long,
    val paidBalance: Long,
    val totalBalance: Long,
    val userType: Int = 0,
    val expiringSoonAmount: Int? = null,
    val expiringSoonAt: Long? = null,
    val subscriptionTierCode: String? = null,
    val subscriptionExpireAt: Long? = null,
    val vipLevel: Int = 0,
    val vipProTrialStatus: Int = 1,
    val isTrialOffer: Boolean = false
)
