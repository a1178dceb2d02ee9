package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.backpack

/**
 * 头像框：type 0 心动币购买，1 会员免费，2 免费，3 限定，4 会员专属；usable 已拥有，using 装扮中
 */
data class AvatarFrameData(
    val id: Long = 0,
    val name: String? = null,
    val imageUrl: String? = null,
    val type: Int = 0,
    val price: Int = 0,
    val tag: String? = null,
    val usable: Boolean = false,
    val using: Boolean = false
)
