/*
 * Declares the suspend POST endpoints for the vest features. Each returns the raw Response
 * wrapping a BaseResponse with its data model, so callers can check the HTTP status before reading
 * the body.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseResponse
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.vest.VestChatModeData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.vest.VestFirstChargeDisplayData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.vest.VestHomeGateData
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 马甲套包接口
 */
@JvmSuppressWildcards
interface VestApiService {

    @POST("v5/vest/chatMode/get")
    suspend fun chatModeGet(): Response<BaseResponse<VestChatModeData>>

    @POST("v5/vest/chatMode/markGuideShown")
    suspend fun chatModeMarkGuideShown(): Response<BaseResponse<VestChatModeData>>

    /**
     * Called with no argument, this sends an empty map as the JSON body.
     */
    @POST("v5/vest/first-charge/display")
    suspend fun firstChargeDisplay(
        @Body request: Map<String, Any> = mutableMapOf()
    ): Response<BaseResponse<VestFirstChargeDisplayData>>

    /**
     * Like firstChargeDisplay, this sends an empty map as the body by default.
     */
    @POST("v5/vest/home-gate")
    suspend fun homeGate(
        @Body request: Map<String, Any> = mutableMapOf()
    ): Response<BaseResponse<VestHomeGateData>>
}
