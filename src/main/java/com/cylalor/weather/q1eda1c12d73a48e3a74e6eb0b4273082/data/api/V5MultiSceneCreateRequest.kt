package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api

/** 创建多人场景：描述、所选角色 id 与解锁凭据 */
data class V5MultiSceneCreateRequest(val description: String, val characterIds: List<Int>, val operationId: String, val resourceId: String)
