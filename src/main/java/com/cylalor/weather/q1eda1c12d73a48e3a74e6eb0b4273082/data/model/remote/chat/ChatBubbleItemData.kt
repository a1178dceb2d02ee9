package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat

/** 聊天气泡装饰：priceType FREE / COIN / VIP；aiPreview、userPreview 为两侧气泡预览图 */
data class ChatBubbleItemData(
    val cosmeticCode: String? = null,
    val name: String? = null,
    val priceType: String? = null,
    val priceCoin: Int = 0,
    val equipped: Boolean = false,
    val usable: Boolean = false,
    val owned: Boolean = false,
    val memberAccessible: Boolean = false,
    val aiPreview: String? = null,
    val userPreview: String? = null
)
