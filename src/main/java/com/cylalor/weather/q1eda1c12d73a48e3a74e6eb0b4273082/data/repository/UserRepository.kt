/*
 * User account calls through a lazily created UserApiService: two login variants, login
 * validation, user info, invite-code binding, feedback and coin-flow paging. Each method builds
 * its request and runs the call inside the inherited execute.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseRepository
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.FeedbackSubmitRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.InviteBindRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.LoginRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.UserApiService
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.config.RetrofitConfig
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.user.InviteBindData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.user.LoginData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.user.LoginValidData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.user.UserInfoData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.PageRequest

class UserRepository : BaseRepository() {

    private val apiService by lazy {
        RetrofitConfig.createService(UserApiService::class.java)
    }

    /**
     * Sends both adId and isNoRisk in LoginRequest.
     */
    suspend fun loginByIdentity(adId: String, isNoRisk: Boolean): LoginData =
        execute { apiService.loginByIdentity(LoginRequest(adId, isNoRisk)) }

    /**
     * Builds LoginRequest from adId alone, leaving the other field to whatever that one-argument
     * constructor supplies.
     */
    suspend fun login(adId: String): LoginData = execute { apiService.login(LoginRequest(adId)) }

    suspend fun loginValid(): LoginValidData = execute { apiService.loginValid() }

    suspend fun findUserInfo(): UserInfoData = execute { apiService.findUserInfo() }

    suspend fun inviteBind(code: String): InviteBindData = execute { apiService.inviteBind(InviteBindRequest(code)) }

    /**
     * Three Strings are placed positionally into FeedbackSubmitRequest, so their order must match
     * its constructor.
     */
    suspend fun submitUserFeedback(people: String, scene: String, hallOfFame: String): Boolean =
        execute { apiService.submitUserFeedback(FeedbackSubmitRequest(people, scene, hallOfFame)) }

    suspend fun coinFlowPage(pageNum: Int, pageSize: Int) = execute { apiService.coinFlowPage(PageRequest(pageNum, pageSize)) }
}
