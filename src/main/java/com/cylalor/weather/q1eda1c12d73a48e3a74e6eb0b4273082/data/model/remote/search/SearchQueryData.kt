package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.search

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.AIDetailsData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.MultiSceneData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.StoryListData

/**
 * 搜索结果：按分类填 roles / scenes / stories 之一；多人场景另附可选入场角色 sceneRoles
 */
data class SearchQueryData(
    val roles: List<AIDetailsData> = emptyList(),
    val scenes: List<MultiSceneData> = emptyList(),
    val stories: List<StoryListData> = emptyList(),
    val sceneRoles: List<AIDetailsData> = emptyList()
)
