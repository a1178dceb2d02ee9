/*
 * Holds alreadyClaimed and rewardCoin, defaulting to false and zero.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.activity

data class InviteClaimTierData(
    val alreadyClaimed: Boolean = false,
    val rewardCoin: Int = 0
)
