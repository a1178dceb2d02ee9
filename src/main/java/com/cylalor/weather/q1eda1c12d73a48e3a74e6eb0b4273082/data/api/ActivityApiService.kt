package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseResponse
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.activity.Day2BenefitClaimData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.activity.NewUserDay2GiftEntryData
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
}
