package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api

/**
 * 广告行为上报：behaviorType 见 AdBehavior，其余字段取自广告 SDK 的 AdEcpmInfo
 */
data class AdBehaviorRequest(
    val groupId: String,
    val triggerPoint: String,
    val behaviorType: String,
    val packageName: String,
    val lookAdNum: Int,
    val isPreAd: Boolean,
    val adUniqueId: String?,
    val adType: String?,
    val placementId: String?,
    val requestId: String?
)
