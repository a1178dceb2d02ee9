package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.harem

/** 一座宫殿：occupied 时住着 aiId 这位角色 */
data class Slots(
    val slotNo: Int = 0,
    val occupied: Boolean = false,
    val aiId: Int = 0,
    val aiName: String? = null,
    val avatar: String? = null,
    val intimacyValue: Int = 0
)
