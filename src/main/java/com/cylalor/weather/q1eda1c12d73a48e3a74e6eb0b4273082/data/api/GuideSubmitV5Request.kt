package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api

/**
 * type: 1 跳过选标签，2 跳过填写，3 填写后提交
 */
data class GuideSubmitV5Request(
    val gender: Int,
    val tagIds: List<Long>?,
    val character: String,
    val hobby: String,
    val type: Int
)
