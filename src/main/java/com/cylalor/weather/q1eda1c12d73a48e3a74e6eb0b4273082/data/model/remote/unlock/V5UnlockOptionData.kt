package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.unlock

/**
 * 解锁方式：unlockType 为 AD（看 adCount 个广告）或 COIN（花 price 心动币）
 */
data class V5UnlockOptionData(
    val unlockType: String = "",
    val enabled: Boolean = false,
    val disabledReasonCode: String? = null,
    val adCount: Int = 0,
    val price: Int = 0
)
