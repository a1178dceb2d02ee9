package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.ranking

/** 名人堂分页 */
data class HallOfFameData(val records: List<HallData>? = null)

/** 名人堂人物：看满广告解锁（adsNum 为已看次数） */
data class HallData(
    val id: Int? = null,
    val aiName: String? = null,
    val avatar: String? = null,
    val introduction: String? = null,
    var unlocked: Boolean = false,
    var adsNum: Int = 0
)
