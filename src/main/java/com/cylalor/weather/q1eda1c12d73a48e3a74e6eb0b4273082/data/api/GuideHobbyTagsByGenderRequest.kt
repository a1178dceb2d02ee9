package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api

/**
 * gender: 1 男，2 女
 */
data class GuideHobbyTagsByGenderRequest(
    val gender: Int
)
