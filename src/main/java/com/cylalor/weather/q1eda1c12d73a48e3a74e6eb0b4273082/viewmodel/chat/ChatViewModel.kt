/*
 * Drives the single chat screen and its side panels: history paging, messages and transfers, image
 * generation, TTS, intimacy, chat modes, outfits, albums, harem and gifts. Most methods wrap one
 * ChatRepository call in request from BaseViewModel and fill its LiveData. customRoleList and
 * dressChangeSave launch their own coroutine instead and write a message to a dedicated error
 * field when the call throws. getAiAdConfig and getUndoneCount share intimacy config with
 * SplashViewModel through AppDataManager.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.chat

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseViewModel
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.config.AppDataManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.SingleChatRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.AIDetailsData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.ChatHistoryData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.ChatModeUnlockData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.ChatSettingsData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.DressChangeData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.IntimacyBoostByAdData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.IntimacyConfigData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.LoveRecordGenerateData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.SingleChatData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.harem.HaremCheckJoinData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.harem.HaremExpandData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.role.AlbumListData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.role.CharacterDetailData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.CustomRoleCreateData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.system.GiftConfigData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.ChatRepository
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.ContentRepository
import kotlinx.coroutines.launch

/**
 * 单人聊天页与转账页：每个 xxxResult 由同名方法经 ChatRepository 请求后填入
 */
class ChatViewModel : BaseViewModel() {
    private val repository by lazy { ChatRepository() }
    private val contentRepository by lazy { ContentRepository() }

    /**
     * Filled only by customRoleList. On failure it keeps its last value and customRoleListError is
     * set instead.
     */
    val customRoleListResult = MutableLiveData<List<CustomRoleCreateData>>()
    /**
     * Holds the exception message, or the exception's simple class name when the message is null,
     * for example "IOException" for an IOException thrown without a message.
     */
    val customRoleListError = MutableLiveData<String>()
    val getAiAdConfigResult = MutableLiveData<AIDetailsData>()
    val characterDetailResult = MutableLiveData<CharacterDetailData>()
    val intimacyBoostByAdResult = MutableLiveData<IntimacyBoostByAdData>()
    val aiIntimacyAddResult = MutableLiveData<IntimacyConfigData>()
    val getUndoneCountResult = MutableLiveData<IntimacyConfigData>()
    val singleChatResult = MutableLiveData<SingleChatData>()
    val imageGenerationCreateResult = MutableLiveData<SingleChatData>()
    val singleChatHistoryResult = MutableLiveData<ChatHistoryData>()
    val contentAiAdUnlockDetailAddResult = MutableLiveData<Boolean>()
    val chatModeUnlockResult = MutableLiveData<ChatModeUnlockData>()
    val chatModeSaveResult = MutableLiveData<ChatModeUnlockData>()
    val chatModeGetResult = MutableLiveData<ChatModeUnlockData>()
    val chatSettingsResult = MutableLiveData<ChatSettingsData>()
    val privateAlbumListResult = MutableLiveData<MutableList<AlbumListData?>>()
    val dressChangeGetResult = MutableLiveData<DressChangeData>()
    val dressChangeSaveResult = MutableLiveData<Boolean>()
    val dressChangeSaveError = MutableLiveData<String>()
    val haremJoinResult = MutableLiveData<Boolean>()
    val haremCheckJoinResult = MutableLiveData<HaremCheckJoinData>()
    val haremExpandResult = MutableLiveData<HaremExpandData>()
    val chatInspireRepliesResult = MutableLiveData<List<String>>()
    val chatTtsResult = MutableLiveData<SingleChatData>()
    val giftConfigListResult = MutableLiveData<GiftConfigData>()
    val loveRecordGenerateResult = MutableLiveData<LoveRecordGenerateData>()

    /**
     * 自建角色列表；失败时投递 customRoleListError，页面按非自建角色处理
     */
    fun customRoleList() {
        viewModelScope.launch {
            try {
                // Setting value directly is possible because viewModelScope.launch runs on the
                // main thread unless told otherwise, and LiveData.setValue must be called there.
                customRoleListResult.value = repository.customRoleList()
            } catch (e: Exception) {
                customRoleListError.value = e.message ?: e.javaClass.simpleName
            }
        }
    }

    /**
     * 角色配置；亲密度阶段配置还没有时先取来，页头的阶段名与进度条要用
     */
    fun getAiAdConfig(id: String) = request(getAiAdConfigResult) {
        // Fetched only while the list is empty, so an empty list from the server means every call
        // fetches again. A failure here throws before repository.getAiAdConfig runs, so the whole
        // request fails.
        if (AppDataManager.intimacyConfigList.isEmpty()) {
            AppDataManager.intimacyConfigList = contentRepository.getAiIntimacy()
        }
        repository.getAiAdConfig(id)
    }

    fun getUndoneCount(id: String) = request(getUndoneCountResult) {
        // Stores the response in AppDataManager.intimacyConfig inside the block, before the block
        // returns it.
        repository.getUndoneCount(id).also { AppDataManager.intimacyConfig = it }
    }

    fun giftConfigList() = request(giftConfigListResult) { repository.giftConfigList() }

    fun characterDetail(id: String) = request(characterDetailResult) { repository.characterDetail(id) }

    /**
     * openingRemarks may be null and is passed on unchanged with the page arguments.
     */
    fun singleChatHistory(pageNum: Int, pageSize: Int, id: String, openingRemarks: String?) =
        request(singleChatHistoryResult) { repository.singleChatHistory(pageNum, pageSize, id, openingRemarks) }

    /**
     * messageType defaults to 1 and both transfer fields to null, so a plain send names only aiId,
     * content, operationId and resourceId. Because those last two come after defaulted parameters,
     * a caller that skips a default must pass them by name.
     */
    fun singleChatCompletions(
        aiId: Int,
        content: String,
        messageType: Int = 1,
        transferAmount: Double? = null,
        transferRemark: String? = null,
        operationId: String,
        resourceId: String
    ) = request(singleChatResult) {
        // All seven values go into SingleChatRequest by position. Swapping any two arguments would
        // mix up same-typed fields such as operationId and resourceId without a compile error.
        repository.singleChatCompletions(
            SingleChatRequest(aiId, content, messageType, transferAmount, transferRemark, operationId, resourceId)
        )
    }

    fun aiIntimacyAdd(id: String, source: String) = request(aiIntimacyAddResult) { repository.aiIntimacyAdd(id, source) }

    fun intimacyBoostByAd(id: String, adGroupId: String) =
        request(intimacyBoostByAdResult) { repository.intimacyBoostByAd(id, adGroupId) }

    fun imageGenerationCreate(recordId: Long, aiId: Int, operationId: String, resourceId: String) =
        request(imageGenerationCreateResult) { repository.imageGenerationCreate(recordId, aiId, operationId, resourceId) }

    /**
     * Same signature as HallOfFameViewModel.contentAiAdUnlockDetailAdd, but routed through
     * ChatRepository.
     */
    fun contentAiAdUnlockDetailAdd(id: String, unlockType: String, adGroupId: String, source: String) =
        request(contentAiAdUnlockDetailAddResult) { repository.contentAiAdUnlockDetailAdd(id, unlockType, adGroupId, source) }

    fun chatModeGet(id: Int) = request(chatModeGetResult) { repository.chatModeGet(id) }

    fun chatModeSave(id: Int, mode: Int) = request(chatModeSaveResult) { repository.chatModeSave(id, mode) }

    /**
     * The unlock outcome goes to chatModeUnlockResult, separate from chatModeSaveResult, so the
     * page can tell an unlock from a plain mode save.
     */
    fun chatModeUnlock(id: Int, rewardId: String, mode: Int, unlockType: Int) =
        request(chatModeUnlockResult) { repository.chatModeUnlock(id, rewardId, mode, unlockType) }

    fun chatSettingsGet(roleId: Long) = request(chatSettingsResult) { repository.chatSettingsGet(roleId) }

    /**
     * toMutableList builds a new list the page can change. The nullable element type matches
     * privateAlbumListResult's declared type.
     */
    fun privateAlbumList(id: String) =
        request(privateAlbumListResult) { repository.privateAlbumList(id).toMutableList<AlbumListData?>() }

    fun dressChangeGet(id: String) = request(dressChangeGetResult) { repository.dressChangeGet(id) }

    /**
     * 换装保存；失败时另投递 dressChangeSaveError
     */
    fun dressChangeSave(contrastId: Int, dressUrl: String, resourceId: String, v5OperationId: String) {
        viewModelScope.launch {
            try {
                // On success the Boolean goes straight to dressChangeSaveResult. On failure that
                // field is left as it was and only dressChangeSaveError changes, formatted the
                // same way as customRoleListError.
                dressChangeSaveResult.value = repository.dressChangeSave(contrastId, dressUrl, resourceId, v5OperationId)
            } catch (e: Exception) {
                dressChangeSaveError.value = e.message ?: e.javaClass.simpleName
            }
        }
    }

    /**
     * haremCheckJoin, haremJoin and haremExpand fill three separate fields. haremJoin does not
     * consult the check result, so the page decides whether to call it.
     */
    fun haremCheckJoin(id: String) = request(haremCheckJoinResult) { repository.haremCheckJoin(id) }

    fun haremJoin(id: String, operationId: String, resourceId: String) =
        request(haremJoinResult) { repository.haremJoin(id, operationId, resourceId) }

    fun haremExpand(operationId: String, resourceId: String) =
        request(haremExpandResult) { repository.haremExpand(operationId, resourceId) }

    fun chatInspireReplies(id: String) = request(chatInspireRepliesResult) { repository.chatInspireReplies(id) }

    fun chatTts(id: String, content: String, msgId: String) = request(chatTtsResult) { repository.chatTts(id, content, msgId) }

    /**
     * adAuthorize and adRewardId are forwarded unchanged with aiId and are not checked here.
     */
    fun loveRecordGenerate(aiId: Int, adAuthorize: String, adRewardId: String) =
        request(loveRecordGenerateResult) { repository.loveRecordGenerate(aiId, adAuthorize, adRewardId) }
}
