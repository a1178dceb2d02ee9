package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.ad

/**
 * 广告配置：id 为广告配置 ID，其余为广告 SDK 的应用 ID 和各类广告位 ID
 */
data class AdConfigData(
    val id: String? = null,
    val appId: String? = null,
    val rewardAdId: String? = null,
    val insertAdId: String? = null,
    val nativeAdId: String? = null,
    val bannerAdId: String? = null,
    val splashAdId: String? = null,
    val adBool: Boolean? = null
)
