package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.harem

/** 哄睡列表的一项：后宫里的一位角色 */
data class HaremSleepListData(val aiId: Int = 0, val aiName: String? = null, val avatar: String? = null)
