/*
 * Declares the Retrofit endpoints that the app's content features call, covering character
 * identity, chat mode, outfits, moments, harem actions and the guess-wine game, albums, payments,
 * recommendations, search, the guide, ad unlocks, rankings, member packages, scripts and messages.
 * Each member is a suspend function, so callers run it from a coroutine, and Retrofit builds the
 * HTTP request from the annotated path plus the @Body or @Query parameters. Every result is a
 * Response wrapping a BaseResponse envelope, so a caller checks the HTTP status first and only
 * then reads the envelope's payload. The interface keeps no state and enforces no order between
 * calls. Paths are relative and resolve against the base URL of whichever Retrofit instance
 * creates the implementation.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseResponse
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.PaymentV3Data
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.AIDetailsData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.AiIntimacyConfigData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.ChatModeUnlockData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.DressChangeData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.IdentitySaveData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.IntimacyBoostByAdData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.harem.AiScriptGenerateData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.harem.AiScriptItemData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.harem.GuessWineChatData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.harem.GuessWineEntryData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.harem.GuessWineFinishData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.harem.GuessWinePlayData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.harem.GuessWinePunishData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.harem.GuessWineStartData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.harem.HaremBathData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.harem.HaremCheckJoinData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.harem.HaremCosmeticData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.harem.HaremCosmeticEquipData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.harem.HaremDungeonConfigData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.harem.HaremDungeonStatusData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.harem.HaremExpandData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.harem.HaremSleepListData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.harem.HaremSleepUnlockData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.member.GiftNewUserPurchaseData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.member.MemberPackageData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.member.MemberSubscribeData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.member.MemberSubscribeRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.member.PayEntranceMethodData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.member.V5MemberOrderPageData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.ranking.HallOfFameData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.ranking.IntimacyData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.ranking.IntimacyRankingData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.role.AlbumListData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.role.CharacterDetailData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.role.GuideHobbyTagV5Data
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.role.GuideHobbyTagsData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.role.GuidePreferenceV5Data
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.role.MomentsGetData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.role.UserLoveData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.search.SearchQueryData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.search.SearchSuggestData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.unlock.UnlockConfigData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.unlock.UnlockGrant
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.unlock.V5UnlockQueryData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.user.AIConfigData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.user.MyRoleListData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.user.RoleListData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.user.RolePageListData

import retrofit2.Response
import retrofit2.http.Body
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.LastRecordData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.message.MessageListData
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Most request body classes, such as CharacterDetailRequest, have no import, so Kotlin resolves
 * them from this same package. Paths mix the content/, ai/ and v5/ prefixes as literal strings, so
 * moving an endpoint between families means editing its path here.
 */
interface ContentApiService {

    /**
     * The get and save calls both answer IdentitySaveData, and so do the two identity unlock calls
     * further down, so one model parses every identity response.
     */
    @POST("content/identity/get")
    suspend fun identityGet(
        @Body request: CharacterDetailRequest
    ): Response<BaseResponse<IdentitySaveData>>

    @POST("content/identity/save")
    suspend fun identitySave(
        @Body request: IdentitySaveRequest
    ): Response<BaseResponse<IdentitySaveData>>

    /**
     * All three chatMode calls answer ChatModeUnlockData, and save and unlock even send the same
     * ChatModeUnlockRequest, so only the path tells those two apart.
     */
    @POST("content/chatMode/get")
    suspend fun chatModeGet(
        @Body request: CharacterDetailRequest
    ): Response<BaseResponse<ChatModeUnlockData>>

    @POST("content/chatMode/save")
    suspend fun chatModeSave(
        @Body request: ChatModeUnlockRequest
    ): Response<BaseResponse<ChatModeUnlockData>>

    @POST("content/chatMode/unlock")
    suspend fun chatModeUnlock(
        @Body request: ChatModeUnlockRequest
    ): Response<BaseResponse<ChatModeUnlockData>>

    @POST("content/dressChange/get")
    suspend fun dressChangeGet(
        @Body request: CharacterDetailRequest
    ): Response<BaseResponse<DressChangeData>>

    /**
     * Save and unlock answer a bare Boolean rather than the DressChangeData that dressChangeGet
     * returns, so these calls report success only and carry no outfit state.
     */
    @POST("content/dressChange/save")
    suspend fun dressChangeSave(
        @Body request: DressChangeSaveRequest
    ): Response<BaseResponse<Boolean>>

    @POST("content/dressChange/unlock")
    suspend fun dressChangeUnlock(
        @Body request: DressChangeUnlockRequest
    ): Response<BaseResponse<Boolean>>

    /**
     * This call takes DressChangeUnlockRequest, and momentsUnlock reuses the same type, so
     * changing that class's fields changes the body of all three endpoints.
     */
    @POST("content/intimacy/boostByAd")
    suspend fun intimacyBoostByAd(
        @Body request: DressChangeUnlockRequest
    ): Response<BaseResponse<IntimacyBoostByAdData>>

    @POST("content/moments/get")
    suspend fun momentsGet(
        @Body request: CharacterDetailRequest
    ): Response<BaseResponse<MomentsGetData>>

    @POST("content/moments/unlock")
    suspend fun momentsUnlock(
        @Body request: DressChangeUnlockRequest
    ): Response<BaseResponse<Boolean>>


    /**
     * Both identity unlock variants send UnlockRoleRelationRequest and answer the updated
     * IdentitySaveData, unlike dressChangeUnlock and momentsUnlock, which answer only a Boolean.
     */
    @POST("content/identity/unlockBgPersona")
    suspend fun identityUnlockBgPersona(
        @Body request: UnlockRoleRelationRequest
    ): Response<BaseResponse<IdentitySaveData>>



    @POST("content/identity/unlockRoleRelation")
    suspend fun identityUnlockRoleRelation(
        @Body request: UnlockRoleRelationRequest
    ): Response<BaseResponse<IdentitySaveData>>


    /**
     * This list sits under content/harem, while the sleep unlock and the other harem actions below
     * use ai/harem. It has no body parameter and answers a list.
     */
    @POST("content/harem/sleepList")
    suspend fun haremSleepList(): Response<BaseResponse<List<HaremSleepListData>>>

    @POST("ai/harem/sleepUnlock")
    suspend fun haremSleepUnlock(
        @Body request: HaremSleepUnlockRequest
    ): Response<BaseResponse<HaremSleepUnlockData>>

    /**
     * The payload is a plain String rather than a structured model, so callers receive whatever
     * text the server places in the envelope.
     */
    @POST("ai/harem/coldPalace")
    suspend fun haremColdPalace(
        @Body request: HaremColdPalaceRequest
    ): Response<BaseResponse<String>>


    @POST("ai/harem/bath")
    suspend fun haremBath(
        @Body request: HaremBathRequest
    ): Response<BaseResponse<HaremBathData>>

    @POST("ai/harem/expand")
    suspend fun haremExpand(
        @Body request: HaremExpandUnlockRequest
    ): Response<BaseResponse<HaremExpandData>>

    /**
     * This is the only GET in the interface. It takes no parameters and answers the same
     * HaremExpandData as haremExpand, so both results parse through one model.
     */
    @GET("ai/harem/overview")
    suspend fun haremOverview(): Response<BaseResponse<HaremExpandData>>

    @POST("ai/harem/join")
    suspend fun haremJoin(
        @Body request: HaremJoinRequest
    ): Response<BaseResponse<Boolean>>


    /**
     * The headwear and palace lists send the same HaremCosmeticListRequest and answer the same
     * HaremCosmeticData list, so only the path differs between them.
     */
    @POST("ai/harem/headwear/list")
    suspend fun haremHeadwearList(
        @Body request: HaremCosmeticListRequest
    ): Response<BaseResponse<List<HaremCosmeticData>>>

    @POST("ai/harem/palace/list")
    suspend fun haremPalaceList(
        @Body request: HaremCosmeticListRequest
    ): Response<BaseResponse<List<HaremCosmeticData>>>

    @POST("ai/harem/cosmetic/equip")
    suspend fun haremCosmeticEquip(
        @Body request: HaremCosmeticEquipRequest
    ): Response<BaseResponse<HaremCosmeticEquipData>>

    /**
     * Listing uses the v5/ path, while unlocking exists under both content/privateAlbum/unlock and
     * v5/privateAlbum/unlock with different request classes, so the compiler ties each request
     * type to its path.
     */
    @POST("v5/privateAlbum/list")
    suspend fun privateAlbumList(
        @Body request: CharacterDetailRequest
    ): Response<BaseResponse<List<AlbumListData>>>


    @POST("content/privateAlbum/unlock")
    suspend fun privateAlbumUnlock(
        @Body request: PrivateAlbumUnlockRequest
    ): Response<BaseResponse<Boolean>>

    /**
     * Payment is split over three calls: this method list with no body parameter,
     * initiationOfPaymentsV3 answering PaymentV3Data, and queryPaymentResult, which answers only a
     * String.
     */
    @POST("content/member/getPaymentMethodV3")
    suspend fun getPaymentMethodV3(): Response<BaseResponse<List<PayEntranceMethodData>>>

    @POST("content/member/initiationOfPaymentsV3")
    suspend fun initiationOfPaymentsV3(
        @Body request: InitiationOfPaymentsV3Request
    ): Response<BaseResponse<PaymentV3Data>>

    @POST("content/member/queryPaymentResult")
    suspend fun queryPaymentResult(
        @Body request: QueryPatmentRequest
    ): Response<BaseResponse<String>>

    /**
     * This call answers a RolePageListData wrapper, whereas recommendFeatured answers a bare list
     * of RoleListData, so the two results need different parsing.
     */
    @POST("content/recommend/all")
    suspend fun recommendAll(
        @Body request: RecommendAllRequest
    ): Response<BaseResponse<RolePageListData>>


    @POST("content/recommend/featured")
    suspend fun recommendFeatured(
        @Body request: RecommendFeaturedRequest
    ): Response<BaseResponse<List<RoleListData>>>

    @POST("content/search/suggest")
    suspend fun searchSuggest(
        @Body request: SearchSuggestRequest
    ): Response<BaseResponse<SearchSuggestData>>

    @POST("content/search/query")
    suspend fun searchQuery(
        @Body request: SearchQueryRequest
    ): Response<BaseResponse<SearchQueryData>>

    @POST("content/aiRanking/detail")
    suspend fun aiRankingDetail(
        @Body request: RankingDetailRequest
    ): Response<BaseResponse<IntimacyData>>

    /**
     * The guide has two sets of calls. One is hobbyTags with no body plus submit answering
     * UserLoveData. The other is hobbyTagsByGender plus submitV5 answering GuidePreferenceV5Data.
     * Each set uses its own tag and result types.
     */
    @POST("content/guide/hobbyTags")
    suspend fun guideHobbyTags(): Response<BaseResponse<List<GuideHobbyTagsData>>>

    @POST("content/guide/submitV5")
    suspend fun guideSubmitV5(
        @Body request: GuideSubmitV5Request
    ): Response<BaseResponse<GuidePreferenceV5Data>>

    @POST("content/guide/submit")
    suspend fun guideSubmit(
        @Body request: GuideSubmitRequest
    ): Response<BaseResponse<UserLoveData>>

    @POST("content/guide/hobbyTagsByGender")
    suspend fun guideHobbyTagsByGender(@Body request: GuideHobbyTagsByGenderRequest): Response<BaseResponse<List<GuideHobbyTagV5Data>>>


    /**
     * Both ad unlock detail calls take their own request types and answer a Boolean envelope. The
     * V5 unlock pair near the end answers structured data instead.
     */
    @POST("content/aiAdUnlockDetail/isUnlocked")
    suspend fun contentAiAdUnlockDetailIsUnlocked(
        @Body request: IsUnlockedRequest
    ): Response<BaseResponse<Boolean>>

    @POST("content/aiAdUnlockDetail/add")
    suspend fun contentAiAdUnlockDetailAdd(
        @Body request: UnlockDetailAddRequest
    ): Response<BaseResponse<Boolean>>

    @POST("content/aiAdConfig/page")
    suspend fun contentAiAdConfigPage(
        @Body request: AiAdConfigPageRequest
    ): Response<BaseResponse<AIConfigData>>

    /**
     * Despite the aiAdConfig path, ranking and celebrityHall answer ranking models, and only
     * contentAiAdConfigPage answers AIConfigData.
     */
    @POST("content/aiAdConfig/ranking")
    suspend fun ranking(
        @Body request: RankingRequest
    ): Response<BaseResponse<IntimacyRankingData>>

    @POST("content/aiAdConfig/celebrityHall")
    suspend fun celebrityHall(
        @Body request: CelebrityHallRequest
    ): Response<BaseResponse<HallOfFameData>>

    /**
     * There is no body parameter; the call answers the list of MyRoleListData directly.
     */
    @POST("content/myRole/list")
    suspend fun myRoleList(): Response<BaseResponse<List<MyRoleListData>>>


    /**
     * The package code travels as a query parameter on a POST. Its default of null makes Retrofit
     * leave the parameter out of the URL entirely.
     */
    @POST("content/member/member-package/list")
    suspend fun memberPackageList(
        @Query("packageCode") packageCode: String? = null
    ): Response<BaseResponse<List<MemberPackageData>>>

    /**
     * memberPackageId is a non-null Long sent as a query parameter, so every call names exactly
     * one package, and the request has no body parameter.
     */
    @POST("content/member/gift-new-user/purchase-status")
    suspend fun giftNewUserPurchaseStatus(
        @Query("memberPackageId") memberPackageId: Long
    ): Response<BaseResponse<GiftNewUserPurchaseData>>

    /**
     * The v5 album unlock and the v5 dress change unlock and save mirror the content/ versions
     * above but use their own V5 request classes. Like those versions, they answer only a Boolean.
     */
    @POST("v5/privateAlbum/unlock")
    suspend fun v5PrivateAlbumUnlock(
        @Body request: V5PrivateAlbumUnlockRequest
    ): Response<BaseResponse<Boolean>>

    @POST("v5/dressChange/unlock")
    suspend fun v5DressChangeUnlock(
        @Body request: V5DressChangeUnlockRequest
    ): Response<BaseResponse<Boolean>>

    @POST("v5/dressChange/save")
    suspend fun v5DressChangeSave(
        @Body request: V5DressChangeSaveRequest
    ): Response<BaseResponse<Boolean>>

    /**
     * MemberSubscribeRequest is the only request class imported from the member model package,
     * while the other request classes resolve from this package.
     */
    @POST("content/member/subscribe")
    suspend fun memberSubscribe(
        @Body request: MemberSubscribeRequest
    ): Response<BaseResponse<MemberSubscribeData>>

    /**
     * PageRequest is also the body of lastMessagePage and messageList, so a change to it reaches
     * all three paged calls.
     */
    @POST("content/member/order/page")
    suspend fun memberOrderPage(
        @Body request: PageRequest
    ): Response<BaseResponse<V5MemberOrderPageData>>

    /**
     * The script list takes no body parameter. Generation sends an AiScriptGenerateRequest and
     * answers AiScriptGenerateData.
     */
    @POST("content/aiScript/list")
    suspend fun aiScriptList(): Response<BaseResponse<List<AiScriptItemData>>>

    @POST("content/aiScript/generate")
    suspend fun aiScriptGenerate(
        @Body request: AiScriptGenerateRequest
    ): Response<BaseResponse<AiScriptGenerateData>>

    /**
     * The dungeon config and status calls take no body parameter and answer different models.
     */
    @POST("content/harem/dungeonConfig")
    suspend fun haremDungeonConfig(): Response<BaseResponse<HaremDungeonConfigData>>

    @POST("content/harem/dungeonStatus")
    suspend fun haremDungeonStatus(): Response<BaseResponse<HaremDungeonStatusData>>

    /**
     * The guess-wine calls share the content/harem/guessWine/ prefix. Start, play, punish, chat
     * and entry each have their own request and result types.
     */
    @POST("content/harem/guessWine/start")
    suspend fun guessWineStart(
        @Body request: GuessWineStartRequest
    ): Response<BaseResponse<GuessWineStartData>>

    @POST("content/harem/guessWine/play")
    suspend fun guessWinePlay(
        @Body request: GuessWinePlayRequest
    ): Response<BaseResponse<GuessWinePlayData>>

    @POST("content/harem/guessWine/punish")
    suspend fun guessWinePunish(
        @Body request: GuessWinePunishRequest
    ): Response<BaseResponse<GuessWinePunishData>>

    @POST("content/harem/guessWine/chat")
    suspend fun guessWineChat(
        @Body request: GuessWineChatRequest
    ): Response<BaseResponse<GuessWineChatData>>

    /**
     * Abandon and finish send the same GuessWineGameRequest, but abandon answers a plain String
     * while finish answers GuessWineFinishData.
     */
    @POST("content/harem/guessWine/abandon")
    suspend fun guessWineAbandon(
        @Body request: GuessWineGameRequest
    ): Response<BaseResponse<String>>

    @POST("content/harem/guessWine/finish")
    suspend fun guessWineFinish(
        @Body request: GuessWineGameRequest
    ): Response<BaseResponse<GuessWineFinishData>>

    @POST("content/harem/guessWine/entry")
    suspend fun guessWineEntry(
        @Body request: GuessWineEntryRequest
    ): Response<BaseResponse<GuessWineEntryData>>

    @POST("content/harem/checkJoin")
    suspend fun haremCheckJoin(
        @Body request: CharacterDetailRequest
    ): Response<BaseResponse<HaremCheckJoinData>>

    /** 有亲密度的角色（后宫选角、剧情选角）；keyword 为空为全部，gender 为空不分性别 */
    @POST("content/intimacy/list")
    suspend fun intimacyList(@Body request: IntimacyListRequest): Response<BaseResponse<List<AIDetailsData>>>

    /**
     * CharacterDetailRequest is the body for identityGet, chatModeGet, dressChangeGet, momentsGet,
     * privateAlbumList, haremCheckJoin and this call, so its serialized fields must suit all seven
     * endpoints.
     */
    @POST("content/character/detail")
    suspend fun characterDetail(
        @Body request: CharacterDetailRequest
    ): Response<BaseResponse<CharacterDetailData>>

    /**
     * The unlock config and AI intimacy config calls take no body parameter and each answers a
     * list.
     */
    @POST("content/unlockConfig/getAll")
    suspend fun unlockConfigGetAll(): Response<BaseResponse<List<UnlockConfigData>>>

    @POST("content/aiIntimacy/config")
    suspend fun getAiIntimacy(): Response<BaseResponse<List<AiIntimacyConfigData>>>

    /**
     * There is no body parameter, and the answer is only a Boolean envelope.
     */
    @POST("content/greeting/trigger")
    suspend fun greetingTrigger(): Response<BaseResponse<Boolean>>

    @POST("content/aiAdClickStat/add")
    suspend fun contentAiAdClickStatAdd(@Body request: AiAdClickStatAddRequest): Response<BaseResponse<Boolean>>

    /**
     * V5 unlock: query answers whether the point is unlocked and by which options; complete runs one
     * option (AD with the watched ad group, or COIN) and answers the grant.
     */
    @POST("v5/unlock/query")
    suspend fun v5UnlockQuery(@Body request: V5UnlockRequest): Response<BaseResponse<V5UnlockQueryData>>

    /**
     * This call shares V5UnlockRequest with v5UnlockQuery, so the same request object can be sent
     * to both. The answer is an UnlockGrant rather than a Boolean.
     */
    @POST("v5/unlock/complete")
    suspend fun v5UnlockComplete(@Body request: V5UnlockRequest): Response<BaseResponse<UnlockGrant>>

    /** 聊天记录页：与各角色最近一条消息，分页 */
    @POST("content/singleChat/lastMessagePage")
    suspend fun lastMessagePage(@Body request: PageRequest): Response<BaseResponse<LastRecordData>>

    /** 消息页：与各角色最近一条消息，分页，带朋友圈红点 */
    @POST("content/message/list")
    suspend fun messageList(@Body request: PageRequest): Response<BaseResponse<MessageListData>>
    /** 发布一条朋友圈动态；answer 为是否首条动态 */
    @POST("content/moments/publish")
    suspend fun publishMoment(@Body request: MomentPublishRequest): Response<BaseResponse<Boolean>>

    /** 上传一张图片（Base64 内容），answer 为图片地址 */
    @POST("content/upload/image")
    suspend fun uploadImage(@Body request: UploadImageRequest): Response<BaseResponse<String>>
}
