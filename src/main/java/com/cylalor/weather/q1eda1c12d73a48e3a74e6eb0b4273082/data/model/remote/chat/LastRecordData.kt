package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat

/** 最近聊天分页 */
data class LastRecordData(val records: List<LastMessageData> = emptyList())

/** 与一个角色的最近一条消息：aid 为角色 id */
data class LastMessageData(
    val aid: Int? = null,
    val aiName: String? = null,
    val avatar: String? = null,
    val content: String? = null,
    val intimacyValue: Int = 0
)
