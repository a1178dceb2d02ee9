/*
 * Fetches coin packages through the chat API service. The result is declared as a List of
 * CoinPackageData, which fixes the type execute must produce.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseRepository
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.ChatApiService
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.config.RetrofitConfig
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.member.CoinPackageData

/**
 * 心动币套餐
 */
class CoinRepository : BaseRepository() {
    /**
     * A separate ChatApiService from ChatRepository's, created when first used.
     */
    private val apiService by lazy { RetrofitConfig.createService(ChatApiService::class.java) }

    suspend fun packages(): List<CoinPackageData> = execute { apiService.coinPackages() }
}
