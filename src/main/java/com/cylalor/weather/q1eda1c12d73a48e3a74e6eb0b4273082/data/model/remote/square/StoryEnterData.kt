package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square

/** 进入剧情：已有房间时 roomId 大于 0 */
data class StoryEnterData(val roomId: Long = 0)
