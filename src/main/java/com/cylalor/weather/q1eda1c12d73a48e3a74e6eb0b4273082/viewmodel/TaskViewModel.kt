/*
 * Serves the invite, task and lucky wheel screens. Each method makes one call and delivers it to
 * its own LiveData through request from BaseViewModel. Invite data, tier claims, task lists, ad
 * completions and wheel info and spins go through ActivityRepository, banners through
 * SystemRepository, and user info through UserRepository. The two ad-completion methods write to
 * separate fields, so an observer knows which kind of reward arrived.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel

import androidx.lifecycle.MutableLiveData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseViewModel
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.activity.InviteActivityData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.activity.InviteClaimTierData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.activity.InviteSharePanelData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.system.BannerConfigData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.task.LuckyWheelData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.task.LuckyWheelSpinData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.task.TaskData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.task.TaskRewardData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.user.UserInfoData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.ActivityRepository
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.SystemRepository
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.UserRepository

/**
 * 邀请、心动任务与大转盘
 */
class TaskViewModel : BaseViewModel() {
    private val activityRepository by lazy { ActivityRepository() }
    private val systemRepository by lazy { SystemRepository() }
    private val userRepository by lazy { UserRepository() }

    val userInfoResult = MutableLiveData<UserInfoData>()
    val inviteSharePanelResult = MutableLiveData<InviteSharePanelData>()
    val inviteActivityResult = MutableLiveData<InviteActivityData>()
    val inviteClaimTierResult = MutableLiveData<InviteClaimTierData>()
    val bannerListResult = MutableLiveData<List<BannerConfigData>>()
    val taskListResult = MutableLiveData<List<TaskData>>()
    val taskAdCompletionResult = MutableLiveData<TaskRewardData>()
    val referralAdCompletionResult = MutableLiveData<TaskRewardData>()
    val wheelInfoResult = MutableLiveData<LuckyWheelData>()
    val wheelSpinResult = MutableLiveData<LuckyWheelSpinData>()

    /**
     * Writes App.userInfo before the block returns, as SplashViewModel.findUserInfo does, so
     * screens reading App.userInfo get the latest fetched data.
     */
    fun findUserInfo() = request(userInfoResult) { userRepository.findUserInfo().also { App.userInfo = it } }

    fun inviteSharePanel() = request(inviteSharePanelResult) { activityRepository.inviteSharePanel() }

    fun inviteActivity() = request(inviteActivityResult) { activityRepository.inviteActivity() }

    fun inviteClaimTier(tierId: Long) = request(inviteClaimTierResult) { activityRepository.inviteClaimTier(tierId) }

    fun bannerList(position: String) = request(bannerListResult) { systemRepository.bannerList(position) }

    fun taskList() = request(taskListResult) { activityRepository.taskList() }

    /**
     * Keyed by eventId and fills taskAdCompletionResult. referralAdCompletion takes transId and
     * fills referralAdCompletionResult instead, though both deliver TaskRewardData.
     */
    fun taskAdCompletion(eventId: String) = request(taskAdCompletionResult) { activityRepository.taskAdCompletion(eventId) }

    fun referralAdCompletion(transId: String) =
        request(referralAdCompletionResult) { activityRepository.referralAdCompletion(transId) }

    /**
     * wheelInfo and wheelSpin keep no wheel state here, so the page must hold the info and apply
     * each spin result itself.
     */
    fun wheelInfo() = request(wheelInfoResult) { activityRepository.wheelInfo() }

    fun wheelSpin() = request(wheelSpinResult) { activityRepository.wheelSpin() }
}
