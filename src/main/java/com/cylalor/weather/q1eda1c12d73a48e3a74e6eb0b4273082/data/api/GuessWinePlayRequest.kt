package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api

/** move: ROCK / SCISSORS / PAPER */
data class GuessWinePlayRequest(val gameId: String, val move: String)
