package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.constants

/**
 * SharedPreferences 键
 */
object SpConstants {
    /** 某角色的礼物/惩罚配置缓存（含本地解锁状态） */
    fun giftConfigKey(aiId: Int): String = "gift_config_$aiId"
}
