/*
 * Reads and saves one role's chat settings and chat mode, and clears its memory, through
 * ChatRepository. Settings get and save both fill chatSettingsResult, and both memory-clearing
 * paths fill clearMemoryResult, so observers handle each pair alike. Role ids differ by call: Long
 * for settings, Int for mode and plain memory clearing, and String for custom roles.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.chat

import androidx.lifecycle.MutableLiveData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseViewModel
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.ChatModeUnlockData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.ChatSettingsData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.CustomRoleCreateData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.ChatRepository

/**
 * 聊天设置页：聊天模式、清除记忆（自建角色经解锁）、背景音乐开关、人设回显
 */
class ChatSettingViewModel : BaseViewModel() {
    private val repository by lazy { ChatRepository() }

    val chatSettingsResult = MutableLiveData<ChatSettingsData>()
    val chatModeGetResult = MutableLiveData<ChatModeUnlockData>()
    val chatModeSaveResult = MutableLiveData<ChatModeUnlockData>()
    val clearMemoryResult = MutableLiveData<Boolean>()
    val customRoleListResult = MutableLiveData<List<CustomRoleCreateData>>()

    fun chatSettingsGet(roleId: Long) = request(chatSettingsResult) { repository.chatSettingsGet(roleId) }

    fun chatSettingsSave(roleId: Long, musicEnabled: Boolean) =
        request(chatSettingsResult) { repository.chatSettingsSave(roleId, musicEnabled) }

    fun chatModeGet(id: Int) = request(chatModeGetResult) { repository.chatModeGet(id) }

    fun chatModeSave(id: Int, mode: Int) = request(chatModeSaveResult) { repository.chatModeSave(id, mode) }

    fun clearMemory(roleId: Int) = request(clearMemoryResult) { repository.clearMemory(roleId) }

    /**
     * The repository's return value is thrown away and replaced by true, so clearMemoryResult gets
     * true whenever the call finishes without throwing.
     */
    fun customRoleClearMemory(customRoleId: String, operationId: String, resourceId: String) =
        request(clearMemoryResult) { repository.customRoleClearMemory(customRoleId, operationId, resourceId).let { true } }

    /**
     * Same call ChatViewModel.customRoleList makes, but here it goes through request rather than a
     * separate error field.
     */
    fun customRoleList() = request(customRoleListResult) { repository.customRoleList() }
}
