package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square

import java.io.Serializable

/**
 * 多人场景：sceneType 末位为 2 是双人场景，为 3 是三人场景；随 "SceneData" 传给房间页
 */
data class MultiSceneData(
    val id: Int? = null,
    val sceneType: String? = null,
    val sceneName: String? = null,
    val description: String? = null,
    val chats: List<Chat>? = null
) : Serializable {
    /** 场景里的角色 */
    data class Chat(val aiId: Int? = null, val aiName: String? = null) : Serializable
}
