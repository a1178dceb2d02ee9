package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.AIDetailsData

/** 我创建的多人场景：场景里的角色与它的房间 */
data class MultiSceneMyCustomData(val characterList: List<AIDetailsData>? = null, val roomId: Int = 0, val sceneId: Int = 0)
