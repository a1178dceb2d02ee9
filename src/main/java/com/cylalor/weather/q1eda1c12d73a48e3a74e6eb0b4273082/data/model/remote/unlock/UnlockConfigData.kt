package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.unlock

/**
 * 解锁配置：code 为解锁点，adCount 为需观看的广告次数
 */
data class UnlockConfigData(
    val code: String,
    val adCount: Int
)
