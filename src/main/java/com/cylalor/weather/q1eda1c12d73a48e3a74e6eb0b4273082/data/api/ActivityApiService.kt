package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseResponse
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.activity.Day2BenefitClaimData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.activity.NewUserDay2GiftEntryData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.activity.NewTaskData
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 活动接口
 */
interface ActivityApiService {

    @POST("activity/entries")
    suspend fun activityEntries(): Response<BaseResponse<Map<String, NewUserDay2GiftEntryData>>>

    @POST("activity/day2Benefit/claim")
    suspend fun day2BenefitClaim(@Body request: Day2BenefitClaimRequest): Response<BaseResponse<Day2BenefitClaimData>>

    /** The new-user task of the home screen, or null when the user has none. */
    @POST("activity/newTask/info")
    suspend fun newTaskInfo(): Response<BaseResponse<NewTaskData?>>

    /** A watched task ad, counted once per eventId; answers the task after it. */
    @POST("activity/newTask/adCompletion")
    suspend fun adCompletion(@Body request: AdCompletionRequest): Response<BaseResponse<NewTaskData>>
}
