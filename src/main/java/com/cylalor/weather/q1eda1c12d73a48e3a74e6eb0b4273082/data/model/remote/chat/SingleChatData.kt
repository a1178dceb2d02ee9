package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat

/**
 * 单聊回复、图片生成、语音合成的结果
 */
data class SingleChatData(
    val messageType: Int? = null,
    val content: String? = null,
    val recordId: Long? = null,
    val imageUrl: String? = null,
    val fileUrl: String? = null
)
