/*
 * Reads vest-mode flags through a lazily created VestApiService: home gate, chat mode, marking the
 * chat-mode guide as shown and first-charge display. Each call runs inside the inherited execute
 * with no request body.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseRepository
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.VestApiService
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.config.RetrofitConfig
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.vest.VestChatModeData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.vest.VestFirstChargeDisplayData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.vest.VestHomeGateData

class VestRepository : BaseRepository() {

    private val apiService by lazy {
        RetrofitConfig.createService(VestApiService::class.java)
    }

    suspend fun homeGate(): VestHomeGateData = execute { apiService.homeGate() }

    suspend fun chatModeGet(): VestChatModeData = execute { apiService.chatModeGet() }

    /**
     * Returns the same VestChatModeData type as chatModeGet.
     */
    suspend fun chatModeMarkGuideShown(): VestChatModeData = execute { apiService.chatModeMarkGuideShown() }

    suspend fun firstChargeDisplay(): VestFirstChargeDisplayData = execute { apiService.firstChargeDisplay() }
}
