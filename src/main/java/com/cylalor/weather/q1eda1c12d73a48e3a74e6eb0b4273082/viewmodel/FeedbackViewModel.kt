/*
 * Sends one feedback submission through UserRepository, with a Boolean LiveData as the request
 * target.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel

import androidx.lifecycle.MutableLiveData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseViewModel
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.UserRepository

/**
 * 心愿反馈页：提交想要的角色、场景与名人
 */
class FeedbackViewModel : BaseViewModel() {
    private val userRepository by lazy { UserRepository() }

    val submitUserFeedbackResult = MutableLiveData<Boolean>()

    /**
     * The three strings go by position, so swapping arguments files text under the wrong field.
     */
    fun submitUserFeedback(people: String, scene: String, hallOfFame: String) =
        request(submitUserFeedbackResult) { userRepository.submitUserFeedback(people, scene, hallOfFame) }
}
