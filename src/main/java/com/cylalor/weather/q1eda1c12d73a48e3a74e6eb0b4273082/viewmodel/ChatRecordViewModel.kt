/*
 * Makes three independent requests, each pairing one repository call with its own LiveData through
 * request: a page of recent chats from RankingRepository, a feedback submission through
 * UserRepository and an intimacy increase through ChatRepository.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel

import androidx.lifecycle.MutableLiveData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseViewModel
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.IntimacyConfigData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.LastRecordData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.ChatRepository
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.RankingRepository
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.UserRepository

/**
 * 聊天记录：最近聊天分页、看广告加亲密度、心愿反馈
 */
class ChatRecordViewModel : BaseViewModel() {
    /**
     * Each repository is created lazily, on the first call that uses it.
     */
    private val rankingRepository by lazy { RankingRepository() }
    private val chatRepository by lazy { ChatRepository() }
    private val userRepository by lazy { UserRepository() }

    val lastMessagePageResult = MutableLiveData<LastRecordData>()
    val submitUserFeedbackResult = MutableLiveData<Boolean>()
    val aiIntimacyAddResult = MutableLiveData<IntimacyConfigData>()

    fun lastMessagePage(pageNo: Int, pageSize: Int) =
        request(lastMessagePageResult) { rankingRepository.lastMessagePage(pageNo, pageSize) }

    /**
     * This is the same repository call and parameters as FeedbackViewModel.submitUserFeedback, but
     * with this class's own result LiveData.
     */
    fun submitUserFeedback(people: String, scene: String, hallOfFame: String) =
        request(submitUserFeedbackResult) { userRepository.submitUserFeedback(people, scene, hallOfFame) }

    /**
     * aiId and source are strings handed unchanged to the repository.
     */
    fun aiIntimacyAdd(aiId: String, source: String) = request(aiIntimacyAddResult) { chatRepository.aiIntimacyAdd(aiId, source) }
}
