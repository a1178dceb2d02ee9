/*
 * Chat mode state: currentMode defaults to 1, every count and cost to 0, guideShownToday to false.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.vest

data class VestChatModeData(
    val currentMode: Int = 1,
    val vipFreeCount: Int = 0,
    val chatCoinCost: Int = 0,
    val chatCountThreshold: Int = 0,
    val todayChatCount: Int = 0,
    val guideShownToday: Boolean = false
)
