package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.harem

/** 开局：本局 gameId 与总回合数 */
data class GuessWineStartData(val gameId: String = "", val totalRounds: Int = 0)
