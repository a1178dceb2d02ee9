/*
 * Result of one wheel spin: prize index and name, plus spins left afterwards.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.task

data class LuckyWheelSpinData(
    val prizeIndex: Int = 0,
    val prizeName: String? = null,
    val spinsLeft: Int = 0
)
