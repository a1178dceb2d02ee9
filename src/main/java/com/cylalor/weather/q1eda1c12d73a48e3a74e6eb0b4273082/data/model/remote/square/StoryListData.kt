package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square

/**
 * 剧情故事：roomId 非 0 表示已有房间，可直接进入
 */
data class StoryListData(
    val storyId: Int = 0,
    val roomId: Int = 0,
    val title: String? = null,
    val description: String? = null
)
