package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square

/** 人气榜的一张角色卡：joinedHarem 为已入后宫 */
data class PlazaPopularityData(
    val aiId: Int = 0,
    val aiName: String? = null,
    val avatar: String? = null,
    val introduction: String? = null,
    var joinedHarem: Boolean? = null
)
