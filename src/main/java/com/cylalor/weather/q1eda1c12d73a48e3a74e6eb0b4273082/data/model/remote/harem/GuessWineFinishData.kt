package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.harem

/** 结束：最终比分、受罚次数与角色的总结 */
data class GuessWineFinishData(
    val userScore: Int = 0,
    val roleScore: Int = 0,
    val punishCount: Int = 0,
    val summary: String? = null
)
