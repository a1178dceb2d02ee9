package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat

/** 专属身份：称呼、背景人设、角色关系及后两者是否已解锁 */
data class IdentitySaveData(
    val exclusiveName: String? = null,
    val bgPersona: String? = null,
    val roleRelation: String? = null,
    val bgPersonaUnlocked: Boolean = false,
    val roleRelationUnlocked: Boolean = false
)
