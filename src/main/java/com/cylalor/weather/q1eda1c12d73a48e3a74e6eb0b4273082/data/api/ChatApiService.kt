/*
 * Retrofit interface for one-to-one chat with a role. Paths mix content/ and v5/ prefixes. The
 * role is identified differently in different bodies: a String in CharacterDetailRequest and
 * AiIntimacyAddRequest, an Int aiId in the chat, image and love-record requests, and a Long roleId
 * in the settings, bubble and persona requests. Callers must convert the id to the type each body
 * declares.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseResponse
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.AIDetailsData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.ChatBubbleItemData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.ChatHistoryData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.ChatSettingsData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.IntimacyConfigData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.LoveRecordGenerateData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.SingleChatData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.member.CoinPackageData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.system.GiftConfigData
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 单人聊天：角色配置、聊天记录与回复、亲密度、礼物配置、聊天设置、灵感回复、语音、图片、恋爱记录、心动币套餐
 */
interface ChatApiService {

    /**
     * Fetches a role's details by the aiId in CharacterDetailRequest.
     */
    @POST("content/aiAdConfig/get")
    suspend fun getAiAdConfig(@Body request: CharacterDetailRequest): Response<BaseResponse<AIDetailsData>>

    /**
     * Sends the same body as getAiAdConfig but returns IntimacyConfigData, the type
     * AppDataManager.intimacyConfig holds.
     */
    @POST("content/aiIntimacy/undoneCount")
    suspend fun getUndoneCount(@Body request: CharacterDetailRequest): Response<BaseResponse<IntimacyConfigData>>

    /**
     * Adds intimacy for a role under a source tag and returns the updated IntimacyConfigData.
     */
    @POST("content/aiIntimacy/add")
    suspend fun aiIntimacyAdd(@Body request: AiIntimacyAddRequest): Response<BaseResponse<IntimacyConfigData>>

    /**
     * Fetches the gift configuration without a request body.
     */
    @POST("content/gift/config")
    suspend fun giftConfigList(): Response<BaseResponse<GiftConfigData>>

    /**
     * Pages the history with pageNum and pageSize; openingRemarks may be null.
     */
    @POST("content/singleChat/history")
    suspend fun singleChatHistory(@Body request: SingleChatHistoryRequest): Response<BaseResponse<ChatHistoryData>>

    /**
     * Sends one message and returns SingleChatData, the same type that chatTts and
     * imageGenerationCreate return.
     */
    @POST("content/singleChat/completions")
    suspend fun singleChatCompletions(@Body request: SingleChatRequest): Response<BaseResponse<SingleChatData>>

    /**
     * Returns a plain list of suggested reply strings for the role.
     */
    @POST("content/singleChat/inspireReplies")
    suspend fun chatInspireReplies(@Body request: CharacterDetailRequest): Response<BaseResponse<List<String>>>

    @POST("content/singleChat/tts")
    suspend fun chatTts(@Body request: ChatTtsRequest): Response<BaseResponse<SingleChatData>>

    /**
     * Sits under the v5 prefix, and its body ties the image to a Long recordId.
     */
    @POST("v5/imageGeneration/create")
    suspend fun imageGenerationCreate(@Body request: ImageGenerationRequest): Response<BaseResponse<SingleChatData>>

    @POST("content/chatSettings/get")
    suspend fun chatSettingsGet(@Body request: ChatSettingsRequest): Response<BaseResponse<ChatSettingsData>>

    /**
     * The body carries adAuthorize and adRewardId strings next to the Int aiId.
     */
    @POST("v5/loveRecord/generate")
    suspend fun loveRecordGenerate(@Body request: LoveRecordGenerateRequest): Response<BaseResponse<LoveRecordGenerateData>>

    @POST("content/coin/packages")
    suspend fun coinPackages(): Response<BaseResponse<List<CoinPackageData>>>

    /**
     * Saves only the background-music switch and returns the resulting settings.
     */
    @POST("content/chatSettings/save")
    suspend fun chatSettingsSave(@Body request: ChatSettingsSaveRequest): Response<BaseResponse<ChatSettingsData>>

    /**
     * Uses the same roleId body as chatSettingsGet; the reply is a bare Boolean.
     */
    @POST("content/singleChat/clearMemory")
    suspend fun clearMemory(@Body request: ChatSettingsRequest): Response<BaseResponse<Boolean>>

    @POST("v5/chatBubble/list")
    suspend fun chatBubbleList(@Body request: ChatSettingsRequest): Response<BaseResponse<List<ChatBubbleItemData>>>

    /**
     * Purchase and equip share ChatBubbleRequest, whose scopeType defaults to null.
     */
    @POST("v5/chatBubble/purchase")
    suspend fun chatBubblePurchase(@Body request: ChatBubbleRequest): Response<BaseResponse<Boolean>>

    @POST("v5/chatBubble/equip")
    suspend fun chatBubbleEquip(@Body request: ChatBubbleRequest): Response<BaseResponse<Boolean>>

    /**
     * Saves the persona text together with v5OperationId and v5ResourceId.
     */
    @POST("content/personaMask/save")
    suspend fun personaMaskSave(@Body request: PersonaMaskSaveRequest): Response<BaseResponse<Boolean>>
}

data class AiIntimacyAddRequest(val aiAdConfigId: String, val source: String)

data class SingleChatHistoryRequest(val pageNum: Int, val pageSize: Int, val aiAdConfigId: String, val openingRemarks: String?)

/**
 * transferAmount and transferRemark are the only nullable fields, and neither has a default, so
 * both must be passed explicitly.
 */
data class SingleChatRequest(
    val aiId: Int,
    val content: String,
    val messageType: Int,
    val transferAmount: Double?,
    val transferRemark: String?,
    val operationId: String,
    val resourceId: String
)

/**
 * type defaults to null, so callers can leave it out.
 */
data class ChatTtsRequest(val aiAdConfigId: String, val content: String, val msgId: String, val type: String? = null)

data class ImageGenerationRequest(val recordId: Long, val aiId: Int, val operationId: String, val resourceId: String)

/**
 * roleId is a Long here, unlike the Int aiId in SingleChatRequest.
 */
data class ChatSettingsRequest(val roleId: Long)

data class LoveRecordGenerateRequest(val aiId: Int, val adAuthorize: String, val adRewardId: String)

data class ChatSettingsSaveRequest(val roleId: Long, val backgroundMusicEnabled: Boolean)

data class ChatBubbleRequest(val cosmeticCode: String, val roleId: Long, val scopeType: Int? = null)

data class PersonaMaskSaveRequest(
    val roleId: Long,
    val personaDescription: String,
    val personaPreference: String,
    val v5OperationId: String,
    val v5ResourceId: String
)
