/*
 * Collects the home screen's server calls: version check and dismissal, the new-user task and its
 * ad completion, home popups, feedback and an AI config page. Each method runs one repository call
 * through request from BaseViewModel and fills one LiveData. Four repositories are created lazily,
 * so only the ones a caller touches get built. No method here reads another's result, so the calls
 * don't have to run in a fixed order.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel

import androidx.lifecycle.MutableLiveData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseViewModel
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.VersionUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.SystemUpdataData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.activity.NewTaskData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.system.HomePopupData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.user.AIConfigData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.ActivityRepository
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.ContentRepository
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.SystemRepository
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.UserRepository

/**
 * 首页：版本更新、新手任务、首页弹窗、意见反馈、精选角色
 */
class MainViewModel : BaseViewModel() {
    private val systemRepository by lazy { SystemRepository() }
    private val activityRepository by lazy { ActivityRepository() }
    private val userRepository by lazy { UserRepository() }
    private val contentRepository by lazy { ContentRepository() }

    /**
     * Declared nullable, as is newTaskInfoResult, so observers of these two fields must handle a
     * null value.
     */
    val versionCheckResult = MutableLiveData<SystemUpdataData?>()
    val closeVersionUpdateResult = MutableLiveData<Boolean>()
    val newTaskInfoResult = MutableLiveData<NewTaskData?>()
    val adCompletionResult = MutableLiveData<NewTaskData>()
    val submitUserFeedbackResult = MutableLiveData<Boolean>()
    val homePopupsResult = MutableLiveData<List<HomePopupData>>()
    val contentAiAdConfigPageResult = MutableLiveData<AIConfigData>()

    /**
     * Sends the installed version code together with App.channel, so the answer depends on both
     * the build and the channel the app reports.
     */
    fun versionCheck() = request(versionCheckResult) {
        systemRepository.versionCheck(VersionUtil.getVersionCode(), App.channel)
    }

    fun closeVersionUpdate(id: String) = request(closeVersionUpdateResult) { systemRepository.closeVersionUpdate(id) }

    fun newTaskInfo() = request(newTaskInfoResult) { activityRepository.newTaskInfo() }

    /**
     * Fills adCompletionResult with the same NewTaskData type that newTaskInfo uses, but this
     * field is non-null.
     */
    fun adCompletion(eventId: String) = request(adCompletionResult) { activityRepository.adCompletion(eventId) }

    fun homePopups() = request(homePopupsResult) { systemRepository.homePopups() }

    fun submitUserFeedback(people: String, scene: String, hallOfFame: String) =
        request(submitUserFeedbackResult) { userRepository.submitUserFeedback(people, scene, hallOfFame) }

    /**
     * pageNo and pageSize are passed on unchanged and no paging state is kept here, so the caller
     * must track which page comes next.
     */
    fun contentAiAdConfigPage(pageNo: Int, pageSize: Int, gender: Int, type: String) =
        request(contentAiAdConfigPageResult) { contentRepository.contentAiAdConfigPage(pageNo, pageSize, gender, type) }
}
