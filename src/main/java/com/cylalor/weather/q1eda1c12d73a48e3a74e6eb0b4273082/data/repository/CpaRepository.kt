/*
 * Fetches the referral app configuration from SystemApiService through the inherited execute,
 * declaring the result as ReferralAppConfigData; the service is created lazily on first call.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseRepository
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.SystemApiService
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.config.RetrofitConfig
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.system.ReferralAppConfigData

/**
 * 推广配置（新人礼包对应的角色等）
 */
class CpaRepository : BaseRepository() {

    private val apiService by lazy {
        RetrofitConfig.createService(SystemApiService::class.java)
    }

    suspend fun referralConfig(): ReferralAppConfigData = execute { apiService.referralConfig() }
}
