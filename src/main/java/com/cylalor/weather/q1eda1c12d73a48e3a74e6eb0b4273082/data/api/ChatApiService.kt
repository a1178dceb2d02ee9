package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseResponse
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.AIDetailsData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.IntimacyConfigData
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 单人聊天：角色配置、亲密度
 */
interface ChatApiService {

    @POST("content/aiAdConfig/get")
    suspend fun getAiAdConfig(@Body request: CharacterDetailRequest): Response<BaseResponse<AIDetailsData>>

    @POST("content/aiIntimacy/add")
    suspend fun aiIntimacyAdd(@Body request: AiIntimacyAddRequest): Response<BaseResponse<IntimacyConfigData>>
}

data class AiIntimacyAddRequest(val aiAdConfigId: String, val source: String)
