package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.harem

/** 哄睡 / 枕边话解锁后角色说的话 */
data class HaremSleepUnlockData(val id: String? = null, val aiName: String? = null, val content: String? = null)
