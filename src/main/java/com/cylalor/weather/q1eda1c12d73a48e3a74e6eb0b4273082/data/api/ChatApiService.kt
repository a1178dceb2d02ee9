package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseResponse
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.member.CoinPackageData
import retrofit2.Response
import retrofit2.http.POST

/**
 * 单人聊天（此处只有心动币套餐，余下随聊天页加入）
 */
interface ChatApiService {
    @POST("content/coin/packages")
    suspend fun coinPackages(): Response<BaseResponse<List<CoinPackageData>>>
}
