package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.activity

/**
 * 邀请档位：status 为 LOCKED / CLAIMABLE / CLAIMED
 */
data class InviteTierData(
    val tierId: Long = 0,
    val needCount: Int = 0,
    val rewardCoin: Int = 0,
    val status: String? = null
)
