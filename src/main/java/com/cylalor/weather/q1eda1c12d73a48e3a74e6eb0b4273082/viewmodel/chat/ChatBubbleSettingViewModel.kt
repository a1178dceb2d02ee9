/*
 * Lists chat bubbles for a role, buys one by code and equips one by code through ChatRepository,
 * with each result going to its own LiveData. Purchase and equip report only a Boolean and carry
 * no updated bubble data.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.chat

import androidx.lifecycle.MutableLiveData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseViewModel
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.ChatBubbleItemData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.ChatRepository

/**
 * 聊天气泡装饰页：列表、心动币购买、装扮
 */
class ChatBubbleSettingViewModel : BaseViewModel() {
    private val repository by lazy { ChatRepository() }

    val chatBubbleListResult = MutableLiveData<List<ChatBubbleItemData>>()
    val purchaseResult = MutableLiveData<Boolean>()
    val equipResult = MutableLiveData<Boolean>()

    fun chatBubbleList(roleId: Long) = request(chatBubbleListResult) { repository.chatBubbleList(roleId) }

    fun purchase(code: String, roleId: Long) = request(purchaseResult) { repository.chatBubblePurchase(code, roleId) }

    fun equip(code: String, scopeType: Int, roleId: Long) = request(equipResult) { repository.chatBubbleEquip(code, scopeType, roleId) }
}
