package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.task

/**
 * 大转盘：prizes 为盘面奖品，spinsLeft 为今日剩余次数
 */
data class LuckyWheelData(
    val prizes: List<String> = emptyList(),
    val spinsLeft: Int = 0
)
