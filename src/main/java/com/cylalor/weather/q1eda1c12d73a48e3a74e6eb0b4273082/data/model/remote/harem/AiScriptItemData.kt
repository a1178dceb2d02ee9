package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.harem

/** 一条 AI 剧本：场景类型与其模板（{{角色名}} 处填入角色名） */
data class AiScriptItemData(
    val sort: Int = 0,
    val sceneType: String? = null,
    val template: String? = null
)
