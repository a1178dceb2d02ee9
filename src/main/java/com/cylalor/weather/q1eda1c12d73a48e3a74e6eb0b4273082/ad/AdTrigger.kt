package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad

/**
 * 广告触发点，value 随广告行为上报
 */
enum class AdTrigger(val value: String) {
    AI_TIME_INTERS("ai_time_inters"),
    AI_LOAD_SPLASH("ai_load_splash"),
    AI_FIRST_REWARDED("ai_first_rewarded"),
    AI_SQUARE_CREATE_ROLE_UNLOCK("ai_square_create_role_unlock")
}
