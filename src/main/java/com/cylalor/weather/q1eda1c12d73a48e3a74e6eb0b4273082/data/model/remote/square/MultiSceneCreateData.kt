package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square

/** 新建的多人场景与它的房间 */
data class MultiSceneCreateData(val sceneId: Int = 0, val roomId: Int = 0)
