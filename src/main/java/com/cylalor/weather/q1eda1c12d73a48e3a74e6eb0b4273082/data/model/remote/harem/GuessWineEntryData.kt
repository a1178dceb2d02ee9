package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.harem

/** 猜拳入口：角色的开场白与今日剩余局数 */
data class GuessWineEntryData(val greeting: String? = null, val remainingTimes: Int = 0)
