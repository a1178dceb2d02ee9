/*
 * Each public method starts one server call for the hall of fame screen. It hands the outcome to
 * the matching LiveData field through request from BaseViewModel, and its block returns a value of
 * that field's type. The page gets results only by observing those fields. Each method's own
 * return value is whatever request returns.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel

import androidx.lifecycle.MutableLiveData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseViewModel
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.ranking.HallOfFameData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.RankingRepository
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.UserRepository

/**
 * 名人堂：人物分页、看广告解锁记录、心愿反馈
 */
class HallOfFameViewModel : BaseViewModel() {
    /**
     * Built on first use, so a page that never calls celebrityHall or contentAiAdUnlockDetailAdd
     * never creates it.
     */
    private val rankingRepository by lazy { RankingRepository() }
    private val userRepository by lazy { UserRepository() }

    val celebrityHallResult = MutableLiveData<HallOfFameData>()
    val submitUserFeedbackResult = MutableLiveData<Boolean>()
    val contentAiAdUnlockDetailAddResult = MutableLiveData<Boolean>()

    fun celebrityHall(pageNo: Int, pageSize: Int, gender: Int, keyword: String) =
        request(celebrityHallResult) { rankingRepository.celebrityHall(pageNo, pageSize, gender, keyword) }

    /**
     * Same call and arguments as MainViewModel.submitUserFeedback, but the outcome lands in this
     * ViewModel's own field.
     */
    fun submitUserFeedback(people: String, scene: String, hallOfFame: String) =
        request(submitUserFeedbackResult) { userRepository.submitUserFeedback(people, scene, hallOfFame) }

    fun contentAiAdUnlockDetailAdd(id: String, unlockType: String, adGroupId: String, source: String) =
        request(contentAiAdUnlockDetailAddResult) { rankingRepository.contentAiAdUnlockDetailAdd(id, unlockType, adGroupId, source) }
}
