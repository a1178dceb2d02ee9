package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat

/**
 * 角色资料：id 为角色 id（即聊天页的 aiAdConfigId）
 */
data class AIDetailsData(
    val id: Int = 0,
    val aiName: String? = null,
    val avatar: String? = null,
    val introduction: String? = null,
    val intimacyValue: Int = 0
)
