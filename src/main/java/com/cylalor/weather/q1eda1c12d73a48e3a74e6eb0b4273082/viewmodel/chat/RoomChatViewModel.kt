/*
 * Drives a multi-role story room. Each public method forwards its arguments to a repository inside
 * the base request helper, and the returned value lands in the matching LiveData that the screen
 * observes. Room data, history, sending and inspiration replies go through StoryChatRepository;
 * only the ad unlock record uses ChatRepository. No method reads another's result, so any order,
 * such as loading the room before its history, is left to the caller.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.chat

import androidx.lifecycle.MutableLiveData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseViewModel
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.StoryChatMessageData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.StoryChatRoomData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.ChatRepository
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.StoryChatRepository

/**
 * 多角色房间：每个 xxxResult 由同名方法经 StoryChatRepository（解锁经 ChatRepository）请求后填入
 */
class RoomChatViewModel : BaseViewModel() {
    private val repository by lazy { StoryChatRepository() }
    private val chatRepository by lazy { ChatRepository() }

    val storyChatRoomResult = MutableLiveData<StoryChatRoomData>()
    val storyChatHistoryResult = MutableLiveData<List<StoryChatMessageData>>()
    val storyChatSendResult = MutableLiveData<List<StoryChatMessageData>>()
    val storyChatInspireRepliesResult = MutableLiveData<List<String>>()
    val contentAiAdUnlockDetailAddResult = MutableLiveData<Boolean>()

    fun storyChatRoom(roomId: String) = request(storyChatRoomResult) { repository.storyChatRoom(roomId) }

    /**
     * limit is passed through unchecked, and no bound is applied here.
     */
    fun storyChatHistory(roomId: String, limit: Int) =
        request(storyChatHistoryResult) { repository.storyChatHistory(roomId, limit) }

    /**
     * targetRoleId is nullable and is passed on as is; what null means is decided by the
     * repository.
     */
    fun storyChatSend(roomId: String, content: String, targetRoleId: Long?) =
        request(storyChatSendResult) { repository.storyChatSend(roomId, content, targetRoleId) }

    fun storyChatInspireReplies(roomId: String, targetRoleId: Long?) =
        request(storyChatInspireRepliesResult) { repository.storyChatInspireReplies(roomId, targetRoleId) }

    fun contentAiAdUnlockDetailAdd(id: String, unlockType: String, adGroupId: String, source: String) =
        request(contentAiAdUnlockDetailAddResult) { chatRepository.contentAiAdUnlockDetailAdd(id, unlockType, adGroupId, source) }
}
