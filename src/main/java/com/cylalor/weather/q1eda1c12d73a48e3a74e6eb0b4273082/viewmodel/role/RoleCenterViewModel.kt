/*
 * Supports the role center page: each method forwards its arguments to one of three lazily built
 * repositories through the base request helper and posts the outcome to its LiveData. Ad config
 * and the ad-driven intimacy boost use ChatRepository, feedback uses UserRepository, and fetching
 * moments, unlocking moments and deleting custom roles use RoleRepository.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.role

import androidx.lifecycle.MutableLiveData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseViewModel
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.AIDetailsData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.IntimacyBoostByAdData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.role.MomentsGetData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.ChatRepository
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.RoleRepository
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.UserRepository

/**
 * 角色中心：角色信息、看视频涨亲密、反馈、朋友圈邀请（看视频解锁）与删除自建角色
 */
class RoleCenterViewModel : BaseViewModel() {
    private val roleRepository by lazy { RoleRepository() }
    private val userRepository by lazy { UserRepository() }
    private val chatRepository by lazy { ChatRepository() }

    val getAiAdConfigResult = MutableLiveData<AIDetailsData>()
    val intimacyBoostByAdResult = MutableLiveData<IntimacyBoostByAdData>()
    val submitUserFeedbackResult = MutableLiveData<Boolean>()
    val momentsGetResult = MutableLiveData<MomentsGetData>()
    val momentsUnlockResult = MutableLiveData<Boolean>()
    /**
     * Typed as String, so the delete posts whatever text the repository returns instead of a flag.
     */
    val customRoleDeleteResult = MutableLiveData<String>()

    fun getAiAdConfig(aiId: String) = request(getAiAdConfigResult) { chatRepository.getAiAdConfig(aiId) }

    fun intimacyBoostByAd(aiId: String, adGroupId: String) =
        request(intimacyBoostByAdResult) { chatRepository.intimacyBoostByAd(aiId, adGroupId) }

    /**
     * The three feedback fields are passed as plain strings in this order: people, scene,
     * hallOfFame.
     */
    fun submitUserFeedback(people: String, scene: String, hallOfFame: String) =
        request(submitUserFeedbackResult) { userRepository.submitUserFeedback(people, scene, hallOfFame) }

    fun momentsGet(aiId: String) = request(momentsGetResult) { roleRepository.momentsGet(aiId) }

    /**
     * Takes adGroupId along with aiId, and both go to RoleRepository unchanged.
     */
    fun momentsUnlock(aiId: String, adGroupId: String) = request(momentsUnlockResult) { roleRepository.momentsUnlock(aiId, adGroupId) }

    fun customRoleDelete(roleId: String) = request(customRoleDeleteResult) { roleRepository.customRoleDelete(roleId) }
}
