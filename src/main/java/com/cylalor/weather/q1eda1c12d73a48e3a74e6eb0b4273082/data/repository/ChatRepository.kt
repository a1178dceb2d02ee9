/*
 * Serves one-to-one chat and character features. It holds three lazily created services (chat,
 * content, square), and each method wraps one call in execute, turning plain arguments into
 * request objects. Several methods take an operationId and resourceId, the two fields of the
 * UnlockGrant that ContentRepository.v5UnlockComplete returns. No method declares a return type,
 * so each result type comes from the service method through execute.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseRepository
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.AiIntimacyAddRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.CharacterDetailRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.ChatApiService
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.ChatBubbleRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.ChatModeUnlockRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.ChatSettingsRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.ChatSettingsSaveRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.ChatTtsRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.ContentApiService
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.DressChangeUnlockRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.HaremExpandUnlockRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.HaremJoinRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.ImageGenerationRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.LoveRecordGenerateRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.PersonaMaskSaveRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.SingleChatHistoryRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.SingleChatRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.SquareApiService
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.UnlockDetailAddRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.V5DressChangeSaveRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.V5UnlockOperationRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.config.RetrofitConfig

class ChatRepository : BaseRepository() {

    /**
     * Each service is built on first use and kept for the life of this repository.
     */
    private val chatService by lazy { RetrofitConfig.createService(ChatApiService::class.java) }
    private val contentService by lazy { RetrofitConfig.createService(ContentApiService::class.java) }
    private val squareService by lazy { RetrofitConfig.createService(SquareApiService::class.java) }

    /**
     * A character id string is wrapped in CharacterDetailRequest; many calls below reuse that
     * wrapper.
     */
    suspend fun getAiAdConfig(id: String) = execute { chatService.getAiAdConfig(CharacterDetailRequest(id)) }

    suspend fun getUndoneCount(id: String) = execute { chatService.getUndoneCount(CharacterDetailRequest(id)) }

    /**
     * source is forwarded unchanged with the character id.
     */
    suspend fun aiIntimacyAdd(id: String, source: String) = execute { chatService.aiIntimacyAdd(AiIntimacyAddRequest(id, source)) }

    /**
     * Takes no arguments; returns the gift configuration from the chat service.
     */
    suspend fun giftConfigList() = execute { chatService.giftConfigList() }

    /**
     * openingRemarks may be null and is passed through unchanged.
     */
    suspend fun singleChatHistory(pageNum: Int, pageSize: Int, id: String, openingRemarks: String?) =
        execute { chatService.singleChatHistory(SingleChatHistoryRequest(pageNum, pageSize, id, openingRemarks)) }

    /**
     * The caller builds the full SingleChatRequest; it is sent as given.
     */
    suspend fun singleChatCompletions(request: SingleChatRequest) = execute { chatService.singleChatCompletions(request) }

    suspend fun chatInspireReplies(id: String) = execute { chatService.chatInspireReplies(CharacterDetailRequest(id)) }

    /**
     * type defaults to null when callers leave it out.
     */
    suspend fun chatTts(id: String, content: String, msgId: String, type: String? = null) = execute { chatService.chatTts(ChatTtsRequest(id, content, msgId, type)) }

    /**
     * operationId and resourceId match the fields of an UnlockGrant from a completed V5 unlock.
     */
    suspend fun imageGenerationCreate(recordId: Long, aiId: Int, operationId: String, resourceId: String) =
        execute { chatService.imageGenerationCreate(ImageGenerationRequest(recordId, aiId, operationId, resourceId)) }

    suspend fun chatSettingsGet(roleId: Long) = execute { chatService.chatSettingsGet(ChatSettingsRequest(roleId)) }

    /**
     * Takes an ad authorization and reward id instead of an unlock grant.
     */
    suspend fun loveRecordGenerate(aiId: Int, adAuthorize: String, adRewardId: String) =
        execute { chatService.loveRecordGenerate(LoveRecordGenerateRequest(aiId, adAuthorize, adRewardId)) }

    /**
     * Goes to the square service and takes no arguments.
     */
    suspend fun customRoleList() = execute { squareService.customRoleList() }

    suspend fun chatSettingsSave(roleId: Long, musicEnabled: Boolean) =
        execute { chatService.chatSettingsSave(ChatSettingsSaveRequest(roleId, musicEnabled)) }

    /**
     * The Int id is widened to Long for ChatSettingsRequest, e.g. 42 becomes 42L.
     */
    suspend fun clearMemory(roleId: Int) = execute { chatService.clearMemory(ChatSettingsRequest(roleId.toLong())) }

    /**
     * The custom role id goes as its own argument, beside the unlock operation request.
     */
    suspend fun customRoleClearMemory(customRoleId: String, operationId: String, resourceId: String) =
        execute { squareService.customRoleClearMemory(customRoleId, V5UnlockOperationRequest(operationId, resourceId)) }

    /**
     * Reuses ChatSettingsRequest only to carry the role id.
     */
    suspend fun chatBubbleList(roleId: Long) = execute { chatService.chatBubbleList(ChatSettingsRequest(roleId)) }

    /**
     * Builds ChatBubbleRequest from code and roleId only, leaving out the scope type that equip
     * passes.
     */
    suspend fun chatBubblePurchase(code: String, roleId: Long) = execute { chatService.chatBubblePurchase(ChatBubbleRequest(code, roleId)) }

    /**
     * scopeType is the third argument of the same ChatBubbleRequest that purchase uses.
     */
    suspend fun chatBubbleEquip(code: String, scopeType: Int, roleId: Long) =
        execute { chatService.chatBubbleEquip(ChatBubbleRequest(code, roleId, scopeType)) }

    /**
     * Sends the mask text together with an unlock grant's operationId and resourceId.
     */
    suspend fun personaMaskSave(roleId: Long, description: String, preference: String, operationId: String, resourceId: String) =
        execute { chatService.personaMaskSave(PersonaMaskSaveRequest(roleId, description, preference, operationId, resourceId)) }

    /**
     * Methods from here on use the content service.
     */
    suspend fun characterDetail(id: String) = execute { contentService.characterDetail(CharacterDetailRequest(id)) }

    /**
     * Reuses DressChangeUnlockRequest to carry the character id and ad group id.
     */
    suspend fun intimacyBoostByAd(id: String, adGroupId: String) =
        execute { contentService.intimacyBoostByAd(DressChangeUnlockRequest(id, adGroupId)) }

    /**
     * All four strings go into UnlockDetailAddRequest in the order declared.
     */
    suspend fun contentAiAdUnlockDetailAdd(id: String, unlockType: String, adGroupId: String, source: String) =
        execute { contentService.contentAiAdUnlockDetailAdd(UnlockDetailAddRequest(id, unlockType, adGroupId, source)) }

    /**
     * The Int id becomes a string for CharacterDetailRequest, e.g. 7 becomes "7".
     */
    suspend fun chatModeGet(id: Int) = execute { contentService.chatModeGet(CharacterDetailRequest(id.toString())) }

    /**
     * Sends only id and mode; unlock below adds rewardId and unlockType to the same request type.
     */
    suspend fun chatModeSave(id: Int, mode: Int) = execute { contentService.chatModeSave(ChatModeUnlockRequest(id, mode)) }

    suspend fun chatModeUnlock(id: Int, rewardId: String, mode: Int, unlockType: Int) =
        execute { contentService.chatModeUnlock(ChatModeUnlockRequest(id, mode, rewardId, unlockType)) }

    /**
     * Lists album photos for the character, each with its own unlocked flag.
     */
    suspend fun privateAlbumList(id: String) = execute { contentService.privateAlbumList(CharacterDetailRequest(id)) }

    suspend fun dressChangeGet(id: String) = execute { contentService.dressChangeGet(CharacterDetailRequest(id)) }

    /**
     * Takes resourceId before v5OperationId, the reverse of the operationId-then-resourceId order
     * the other grant-taking methods use.
     */
    suspend fun dressChangeSave(contrastId: Int, dressUrl: String, resourceId: String, v5OperationId: String) =
        execute { contentService.v5DressChangeSave(V5DressChangeSaveRequest(contrastId, dressUrl, resourceId, v5OperationId)) }

    /**
     * The same content-service harem calls as in ContentRepository, with no declared return types.
     */
    suspend fun haremCheckJoin(id: String) = execute { contentService.haremCheckJoin(CharacterDetailRequest(id)) }

    suspend fun haremJoin(id: String, operationId: String, resourceId: String) =
        execute { contentService.haremJoin(HaremJoinRequest(id, operationId, resourceId)) }

    /**
     * Needs only an unlock grant, with no character id.
     */
    suspend fun haremExpand(operationId: String, resourceId: String) =
        execute { contentService.haremExpand(HaremExpandUnlockRequest(operationId, resourceId)) }
}
