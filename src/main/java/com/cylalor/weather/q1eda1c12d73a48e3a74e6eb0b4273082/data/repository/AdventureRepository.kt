/*
 * Wraps the adventure API: each method turns its arguments into a request where needed and runs
 * the single service call through BaseRepository.execute, returning whatever execute yields.
 * Status takes no arguments; start and claim build their request objects here.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseRepository
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.AdventureApiService
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.AdventureClaimRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.AdventureStartRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.config.RetrofitConfig

/**
 * Top-level and internal, so one service is shared by every AdventureRepository in the module and
 * is created on the first call.
 */
internal val adventureService by lazy { RetrofitConfig.createService(AdventureApiService::class.java) }

/** 冒险 */
class AdventureRepository : BaseRepository() {
    suspend fun adventureStatus() = execute { adventureService.adventureStatus() }

    /**
     * Both id lists are passed through as given, with no check for empty or duplicate ids.
     */
    suspend fun adventureStart(aiIds: List<Int>, friendIds: List<String>) =
        execute { adventureService.adventureStart(AdventureStartRequest(aiIds, friendIds)) }

    /**
     * stageId is wrapped unchanged in AdventureClaimRequest.
     */
    suspend fun adventureClaim(stageId: Int) = execute { adventureService.adventureClaim(AdventureClaimRequest(stageId)) }
}
