package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api

/** 选角提交：剧情 storyId 的角色位 roleBindings，scene 为 STORY / HAREM_DUNGEON，operationId / resourceId 为解锁凭据 */
data class V5StorySelectRolesRequest(
    val operationId: String,
    val resourceId: String,
    val storyId: Long,
    val roleBindings: List<V5StoryRoleBinding>,
    val scene: String
)

/** 一个角色位由谁扮演 */
data class V5StoryRoleBinding(val roleId: Long, val actorType: String, val actorAiId: Int)
