/*
 * Backs the message page. messageList pages recent messages through RankingRepository, and
 * aiIntimacyAdd goes through ChatRepository, each via the base request helper into its own
 * LiveData.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.message

import androidx.lifecycle.MutableLiveData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseViewModel
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.IntimacyConfigData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.message.MessageListData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.ChatRepository
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.RankingRepository

/**
 * 消息页：最近消息分页、看广告加亲密度
 */
class MessageViewModel : BaseViewModel() {
    private val rankingRepository by lazy { RankingRepository() }
    private val chatRepository by lazy { ChatRepository() }

    val messageListResult = MutableLiveData<MessageListData>()
    val submitUserFeedbackResult = MutableLiveData<Boolean>()
    val aiIntimacyAddResult = MutableLiveData<IntimacyConfigData>()

    /**
     * pageNo and pageSize pass through unchanged. Each page replaces the previous value in
     * messageListResult, so merging pages is up to the observer.
     */
    fun messageList(pageNo: Int, pageSize: Int) = request(messageListResult) { rankingRepository.messageList(pageNo, pageSize) }

    fun aiIntimacyAdd(aiId: String, source: String) = request(aiIntimacyAddResult) { chatRepository.aiIntimacyAdd(aiId, source) }
}
