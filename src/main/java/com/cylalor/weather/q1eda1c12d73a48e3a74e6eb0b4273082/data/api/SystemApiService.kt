/*
 * Retrofit declarations for the system endpoints. Each method is a suspend POST to a relative path
 * and returns a Retrofit Response wrapping a BaseResponse, so a caller checks the HTTP result
 * first and then the envelope. No method keeps state between calls.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseResponse
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.system.AllConfigData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.SystemUpdataData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.system.BannerConfigData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.system.HomePopupData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.system.ReferralAppConfigData
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.harem.PhotoTogetherGenerateData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.harem.PhotoTogetherTemplateData

/**
 * 系统配置/启动/行为上报接口
 */
interface SystemApiService {

    /**
     * Takes no body and returns the whole AllConfigData in one envelope.
     */
    @POST("system/allConfig")
    suspend fun loadAllConfiguration(): Response<BaseResponse<AllConfigData>>

    @POST("system/openApp")
    suspend fun openApp(): Response<BaseResponse<Boolean>>

    /** 合照：某类模板列表；按模板合成照片（合成完成才返回） */
    @POST("system/photoTogether/templates")
    suspend fun photoTogetherTemplates(@Body request: PhotoTogetherTemplatesRequest): Response<BaseResponse<List<PhotoTogetherTemplateData>>>

    @POST("system/photoTogether/generate")
    suspend fun photoTogetherGenerate(@Body request: PhotoTogetherGenerateRequest): Response<BaseResponse<PhotoTogetherGenerateData>>

    /**
     * Both behavior reports answer with a Boolean in the envelope.
     */
    @POST("system/behavior/add")
    suspend fun behaviorAdd(@Body request: BehaviorAddRequest): Response<BaseResponse<Boolean>>

    @POST("system/ad/behavior")
    suspend fun uploadAdBehavior(@Body request: AdBehaviorRequest): Response<BaseResponse<Boolean>>

    /** The newest version for this channel, or null when there is none the user has not closed. */
    @POST("system/version/check")
    suspend fun versionCheck(@Body request: VersionCheckRequest): Response<BaseResponse<SystemUpdataData?>>

    /**
     * Its id is the tksyVersionUpdateSubChannelId from a versionCheck result, which is typed Any
     * there, so it must be turned into a String first.
     */
    @POST("system/version/close")
    suspend fun closeVersionUpdate(@Body request: VersionCloseRequest): Response<BaseResponse<Boolean>>

    /** The home dialogs to show this user now (type "checkIn", "flicker", "maskLayer" or "sceneInto"). */
    @POST("system/home/popups")
    suspend fun homePopups(): Response<BaseResponse<List<HomePopupData>>>

    @POST("system/referral/config")
    suspend fun referralConfig(): Response<BaseResponse<ReferralAppConfigData>>

    /**
     * Posts a BannerListRequest and returns the banner configs as a list.
     */
    @POST("system/banner/list")
    suspend fun bannerList(@Body request: BannerListRequest): Response<BaseResponse<List<BannerConfigData>>>
}
