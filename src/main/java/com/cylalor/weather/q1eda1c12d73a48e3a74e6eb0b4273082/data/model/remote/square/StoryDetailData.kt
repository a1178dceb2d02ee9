package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square

/** 剧情详情：标题、封面、简介与角色位 */
data class StoryDetailData(
    val storyName: String? = null,
    val coverUrl: String? = null,
    val description: String? = null,
    val roleList: MutableList<RoleList> = mutableListOf(),
    val unlocked: Boolean? = null
)
