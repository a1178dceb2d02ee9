package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat

/**
 * 角色资料：id 为角色 id（即聊天页的 aiAdConfigId）；单人聊天页另用头部、亲密度、开场白，
 * continueChatPopup 为续聊解锁需看的广告数；gender 为角色性别（排行榜按它称呼）
 */
data class AIDetailsData(
    val id: Int = 0,
    val aiName: String? = null,
    val avatar: String? = null,
    val introduction: String? = null,
    var intimacyValue: Int = 0,
    val bgImg: String? = null,
    val gender: Int? = null,
    var joinedHarem: Boolean? = null,
    val openingRemarks: String? = null,
    val exclusiveCallName: String? = null,
    val continueChatPopup: Int? = null
)
