package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api

/**
 * adGroupId 为看完解锁广告的广告组 ID
 */
data class HaremExpandRequest(
    val adGroupId: String
)
