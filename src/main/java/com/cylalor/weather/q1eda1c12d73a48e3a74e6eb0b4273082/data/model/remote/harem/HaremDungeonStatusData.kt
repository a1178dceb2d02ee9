package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.harem

/** 限时副本状态：NOT_STARTED / ONGOING / ENDED */
data class HaremDungeonStatusData(val status: String? = null)
