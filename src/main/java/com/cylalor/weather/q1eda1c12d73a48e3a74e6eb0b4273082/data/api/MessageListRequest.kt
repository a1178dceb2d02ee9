package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api

/**
 * 聊天列表的一行：role 为 system / details / user / assistant；转账行带金额与状态，语音行 messageType 2
 */
data class MessageListRequest(
    val role: String?,
    val content: String?,
    val type: Int? = null,
    val transferAmount: Double? = null,
    val transferRemark: String? = null,
    val transferStatus: Int? = null,
    val messageType: Int? = null,
    val transferReceiveStatus: Int? = null,
    val msgId: String? = null,
    val imageUrl: String? = null
)
