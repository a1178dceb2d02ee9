package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.user

/**
 * gender: "1" 男，"2" 女；vip 会员；noRisk 为 true 时为无风险用户，可展示广告；avatarFrameUrl 为装扮中的头像框
 */
data class UserInfoData(
    val id: Long = 0,
    val nickname: String = "",
    val avatarUrl: String? = null,
    val gender: String? = null,
    val vip: Boolean = false,
    val noRisk: Boolean = false,
    val avatarFrameUrl: String? = null,
    val hasExclusiveAvatarFrame: Boolean? = null,
    val expireTime: String? = null,
    val hasPermanentDiamondMember: Boolean? = null
)
