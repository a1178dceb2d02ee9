package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.harem

/** 限时副本配置：剧情 storyId、未开启时的弹窗文案与图片 */
data class HaremDungeonConfigData(
    val storyId: Long? = null,
    val popupImageUrl: String? = null,
    val notEnabledText: String? = null
)
