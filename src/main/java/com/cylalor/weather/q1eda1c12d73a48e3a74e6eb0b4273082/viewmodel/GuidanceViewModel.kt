/*
 * Backs the onboarding flow with seven requests, each pairing a repository call with its own
 * LiveData through request. Two of them also update global state: unlockConfigGetAll stores the
 * fetched list in AppDataManager.unlockConfigList, and findUserInfo stores the user in
 * App.userInfo. Both do this through also, which returns the value unchanged, so request still
 * receives it. The permission and unlock calls go to SquareRepository, user info goes to
 * UserRepository, and the rest go to ContentRepository.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel

import androidx.lifecycle.MutableLiveData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseViewModel
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.config.AppDataManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.AiIntimacyConfigData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.role.GuideHobbyTagV5Data
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.role.GuidePreferenceV5Data
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.CustomCreatePermissionData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.unlock.UnlockConfigData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.user.UserInfoData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.ContentRepository
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.SquareRepository
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.UserRepository

/**
 * 新手引导：兴趣标签、自定义角色权限与解锁、引导结果提交
 */
class GuidanceViewModel : BaseViewModel() {
    private val contentRepository by lazy { ContentRepository() }
    private val squareRepository by lazy { SquareRepository() }
    private val userRepository by lazy { UserRepository() }

    val guideHobbyTagsByGenderResult = MutableLiveData<List<GuideHobbyTagV5Data>>()
    val customCreatePermissionResult = MutableLiveData<CustomCreatePermissionData>()
    val customRoleUnlockResult = MutableLiveData<Boolean>()
    val guideSubmitV5Result = MutableLiveData<GuidePreferenceV5Data>()
    val unlockConfigGetAllResult = MutableLiveData<List<UnlockConfigData>>()
    val getAiIntimacyResult = MutableLiveData<List<AiIntimacyConfigData>>()
    val userInfoResult = MutableLiveData<UserInfoData>()

    /**
     * gender is passed unchanged as an Int.
     */
    fun guideHobbyTagsByGender(gender: Int) = request(guideHobbyTagsByGenderResult) {
        contentRepository.guideHobbyTagsByGender(gender)
    }

    fun customCreatePermission() = request(customCreatePermissionResult) { squareRepository.customCreatePermission() }

    /**
     * groupId is passed to the repository unchanged.
     */
    fun customRoleUnlock(groupId: String) = request(customRoleUnlockResult) { squareRepository.customRoleUnlock(groupId) }

    /**
     * tagIds may be null and is handed on as is, together with the other four arguments in order.
     */
    fun guideSubmitV5(gender: Int, tagIds: List<Long>?, character: String, hobby: String, type: Int) =
        request(guideSubmitV5Result) { contentRepository.guideSubmitV5(gender, tagIds, character, hobby, type) }

    fun unlockConfigGetAll() = request(unlockConfigGetAllResult) {
        // If the repository call throws, the assignment is skipped and the previous
        // unlockConfigList stays in place.
        contentRepository.unlockConfigGetAll().also { AppDataManager.unlockConfigList = it }
    }

    fun getAiIntimacy() = request(getAiIntimacyResult) { contentRepository.getAiIntimacy() }

    /**
     * As with the unlock config, App.userInfo changes only when findUserInfo returns without
     * throwing.
     */
    fun findUserInfo() = request(userInfoResult) { userRepository.findUserInfo().also { App.userInfo = it } }
}
