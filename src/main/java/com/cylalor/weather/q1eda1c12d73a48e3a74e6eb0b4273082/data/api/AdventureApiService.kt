/*
 * Retrofit calls for the adventure feature and its team picker. status, start and claim all return
 * AdventureStatusData, so the reply from start or claim can refresh the screen directly.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseResponse
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.activity.InviteFriendsData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.adventure.AdventureStatusData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.AIDetailsData
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 冒险：状态、组队出发、领取阶段奖励；组队可选的角色（已解锁单聊的）与好友（我邀请来的）
 */
interface AdventureApiService {
    @POST("activity/adventure/status")
    suspend fun adventureStatus(): Response<BaseResponse<AdventureStatusData>>

    @POST("activity/adventure/start")
    suspend fun adventureStart(@Body request: AdventureStartRequest): Response<BaseResponse<AdventureStatusData>>

    @POST("activity/adventure/claim")
    suspend fun adventureClaim(@Body request: AdventureClaimRequest): Response<BaseResponse<AdventureStatusData>>

    /**
     * Served from the content path rather than the activity one.
     */
    @POST("content/message/singleUnlockedRoles")
    suspend fun singleUnlockedRoles(): Response<BaseResponse<List<AIDetailsData>>>

    @POST("activity/invite/friends")
    suspend fun inviteFriends(): Response<BaseResponse<InviteFriendsData>>
}

/**
 * Carries role ids as Int and friend ids as String in two separate lists.
 */
data class AdventureStartRequest(val aiIds: List<Int>, val friendIds: List<String>)

/**
 * Names the stage whose reward is being claimed.
 */
data class AdventureClaimRequest(val stageId: Int)
