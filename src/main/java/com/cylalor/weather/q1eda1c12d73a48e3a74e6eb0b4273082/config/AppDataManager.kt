/*
 * Holds process-wide configuration in mutable properties that other code writes and reads
 * directly. The values live only in memory, so they are null or empty after each process start
 * until their loaders run. The lists default to empty rather than null.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.config

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.system.ReferralAppConfigData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.ad.AdData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.AiIntimacyConfigData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.IntimacyConfigData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.system.SystemInfoData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.unlock.UnlockConfigData

/**
 * 内存中的全局配置：启动时由全局配置、解锁配置接口写入
 */
object AppDataManager {
    @Volatile
    var systemInfoData: SystemInfoData? = null

    @Volatile
    var adData: AdData? = null

    /** 推广配置（新人礼包角色），由 NewUserGiftManage.refreshReferralConfig 加载 */
    var referralAppConfigData: ReferralAppConfigData? = null

    @Volatile
    var unlockConfigList: List<UnlockConfigData> = emptyList()

    /** 亲密度阶段配置（阶段名与门槛），按门槛升序 */
    @Volatile
    var intimacyConfigList: List<AiIntimacyConfigData> = emptyList()

    /** 在线陪伴奖励配置：剩余次数与单次陪伴时长 */
    @Volatile
    var intimacyConfig: IntimacyConfigData? = null

    fun getIntimacyConfigData(): IntimacyConfigData? = intimacyConfig

    /**
     * Returns the first entry whose code matches. Later duplicates are never reached, and an empty
     * list gives null.
     */
    fun getUnlockConfigByCode(code: String): UnlockConfigData? = unlockConfigList.firstOrNull { it.code == code }

    /**
     * 前置广告是否展示：配置为 statusType "3" 且广告数大于 0；还没有配置时返回 default
     */
    fun isShowFrontAd(default: Boolean): Boolean {
        val ad = adData ?: return default
        // Once adData is set, default is ignored and both conditions must hold. For example,
        // statusType "3" with numberOfAds 0 returns false.
        return ad.statusType == "3" && ad.numberOfAds > 0
    }
}
