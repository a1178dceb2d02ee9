package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.harem

/** 后宫总览：宫殿位（含空位）与容量 */
data class HaremExpandData(val slots: List<Slots> = emptyList(), val capacity: Int = 0)
