/*
 * Retrofit declarations for the login, profile, invite, feedback and coin-history endpoints. Each
 * method is a suspend POST returning Response<BaseResponse<T>>. loginByIdentity and login share
 * LoginRequest and LoginData and differ only in path.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseResponse
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.user.InviteBindData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.user.LoginData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.user.LoginValidData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.user.UserInfoData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.coin.CoinFlowPageData
import retrofit2.Response
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.user.UserDetailData
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 用户登录/信息接口
 */
interface UserApiService {

    @POST("user/login/identity")
    suspend fun loginByIdentity(@Body request: LoginRequest): Response<BaseResponse<LoginData>>

    @POST("user/login")
    suspend fun login(@Body request: LoginRequest): Response<BaseResponse<LoginData>>

    @POST("user/login/valid")
    suspend fun loginValid(): Response<BaseResponse<LoginValidData>>

    @POST("user/info")
    suspend fun findUserInfo(): Response<BaseResponse<UserInfoData>>

    /**
     * Posts the code from InviteBindRequest and returns InviteBindData.
     */
    @POST("user/invite/bind")
    suspend fun inviteBind(@Body request: InviteBindRequest): Response<BaseResponse<InviteBindData>>

    @POST("user/feedback/submit")
    suspend fun submitUserFeedback(@Body request: FeedbackSubmitRequest): Response<BaseResponse<Boolean>>

    /**
     * Paged with PageRequest; CoinFlowPageData reports current, pages and total as Longs.
     */
    @POST("user/coin/flowPage")
    suspend fun coinFlowPage(@Body request: PageRequest): Response<BaseResponse<CoinFlowPageData>>

    /** 排行榜里的用户昵称与 id */
    @POST("user/info/detail")
    suspend fun userInfoDetail(): Response<BaseResponse<UserDetailData>>

    /** 改榜单昵称（审核后生效） */
    @POST("user/info/update")
    suspend fun userInfoUpdate(@Body request: UserInfoUpdateRequest): Response<BaseResponse<Boolean>>
}

/**
 * userNickname is nullable; userInfoUpdate posts this class as its body.
 */
data class UserInfoUpdateRequest(val userNickname: String?)
