package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square

/** 多人场景的一页 */
data class MultiSceneListData(val records: List<MultiSceneData> = emptyList())
