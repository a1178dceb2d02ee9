package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square

/** 剧情的一个角色位：roleName 为剧中身份，actor* 为扮演者（USER 为用户自己，AI 为角色） */
data class RoleList(
    val roleId: Long = 0,
    val roleName: String? = null,
    var actorType: String? = null,
    var actorAiId: Int = 0,
    var actorDisplayName: String? = null,
    var avatarUrl: String? = null
)
