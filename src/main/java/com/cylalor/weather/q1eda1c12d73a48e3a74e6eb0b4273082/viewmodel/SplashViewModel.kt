/*
 * Runs the launch sequence's server calls and stores what later screens read. Global config, the
 * unlock list and the intimacy list go into AppDataManager, the login token goes through SpUtil
 * under the key TOKEN, and user info goes into App.userInfo. Each store happens inside the request
 * block before the value is returned, so the shared state is already updated when the result is
 * handed on. Gate checks go through VestGateManager, either fire-and-forget or as a suspend call
 * the caller awaits.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseViewModel
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.LogUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.SpUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.config.AppDataManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.AiIntimacyConfigData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.system.AllConfigData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.unlock.UnlockConfigData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.user.InviteBindData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.user.LoginData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.user.LoginValidData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.user.UserInfoData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.ContentRepository
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.SystemRepository
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.UserRepository
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage.VestGateManager
import kotlinx.coroutines.launch

/**
 * 启动页：全局配置、登录、启动后的配置与用户信息
 */
class SplashViewModel : BaseViewModel() {
    private val systemRepository by lazy { SystemRepository() }
    private val userRepository by lazy { UserRepository() }
    private val contentRepository by lazy { ContentRepository() }

    val allConfigResult = MutableLiveData<AllConfigData>()
    val loginValidResult = MutableLiveData<LoginValidData>()
    val loginResult = MutableLiveData<LoginData>()
    val openAppResult = MutableLiveData<Boolean>()
    val unlockConfigGetAllResult = MutableLiveData<List<UnlockConfigData>>()
    val getAiIntimacyResult = MutableLiveData<List<AiIntimacyConfigData>>()
    val userInfoResult = MutableLiveData<UserInfoData>()
    val inviteBindResult = MutableLiveData<InviteBindData>()

    /**
     * The sys and advertisement parts are copied into AppDataManager inside the block, before the
     * block returns the full config meant for allConfigResult.
     */
    fun loadAllConfiguration() = request(allConfigResult) {
        systemRepository.loadAllConfiguration().also {
            AppDataManager.systemInfoData = it.sys
            AppDataManager.adData = it.advertisement
        }
    }

    /**
     * Launches the fetch and discards its result. Unlike refreshGateAfterFrontAds, the caller gets
     * no answer back.
     */
    fun fetchVestGate() {
        viewModelScope.launch { VestGateManager.fetch() }
    }

    fun loginValid() = request(loginValidResult) { userRepository.loginValid() }

    /**
     * Removes the same TOKEN key that saveToken writes, so the two key strings must stay
     * identical.
     */
    fun clearToken() = SpUtil.remove(App.instance, "TOKEN")

    /**
     * Both login paths save the returned token inside the block, so it is stored before
     * loginResult is filled.
     */
    fun loginByIdentity(adId: String, isNoRisk: Boolean) = request(loginResult) {
        userRepository.loginByIdentity(adId, isNoRisk).also(::saveToken)
    }

    fun login(adId: String) = request(loginResult) { userRepository.login(adId).also(::saveToken) }

    private fun saveToken(data: LoginData) = SpUtil.putString(App.instance, "TOKEN", data.token)

    fun openApp() = request(openAppResult) { systemRepository.openApp() }

    fun unlockConfigGetAll() = request(unlockConfigGetAllResult) {
        // Replaces AppDataManager.unlockConfigList with the fetched list. getAiIntimacy does the
        // same for intimacyConfigList, which ChatViewModel.getAiAdConfig checks for emptiness
        // before fetching it again.
        contentRepository.unlockConfigGetAll().also { AppDataManager.unlockConfigList = it }
    }

    fun getAiIntimacy() = request(getAiIntimacyResult) { contentRepository.getAiIntimacy().also { AppDataManager.intimacyConfigList = it } }

    /**
     * Also writes App.userInfo, the same way TaskViewModel.findUserInfo does.
     */
    fun findUserInfo() = request(userInfoResult) { userRepository.findUserInfo().also { App.userInfo = it } }

    /**
     * 触发 AI 打招呼消息，结果不需要页面处理
     */
    fun greetingTrigger() {
        viewModelScope.launch {
            try {
                contentRepository.greetingTrigger()
            } catch (e: Exception) {
                // The failure is only logged with its message and goes no further, so no caller
                // learns whether the trigger worked.
                LogUtil.e("SplashViewModel", "greetingTrigger error: ${e.message}")
            }
        }
    }

    fun inviteBind(code: String) = request(inviteBindResult) { userRepository.inviteBind(code) }

    /**
     * 前置广告结束后重新拉取首页闸门，返回是否需要强制付费引导
     */
    suspend fun refreshGateAfterFrontAds(): Boolean = VestGateManager.fetch() == true
}
