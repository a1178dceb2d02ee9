/*
 * Declares the Retrofit endpoints for multi-scene, custom role, plaza, story, story chat and TTS
 * speaker calls, each a suspend function that returns Response<BaseResponse<T>>. Callers have two
 * layers to check: first the HTTP status on Response, then whatever BaseResponse reports around
 * the decoded data. Paths have no leading slash, so Retrofit resolves them against the base URL's
 * path. Several calls share request types, such as StoryEnterRequest for detail and enter. The
 * story chat calls all take a roomId string, and the v5 paths start with v5/ instead of content/.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseResponse
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.CustomCreatePermissionData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.CustomRoleCreateData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.CustomRoleDetailData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.CustomRoleV5Data
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.MultiSceneCreateData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.MultiSceneCreatePermissionData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.MultiSceneListData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.MultiSceneMyCustomData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.PlazaPopularityData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.PlazaTagOptionsData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.PlazaTagOptionsTreeData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.StoryAnnouncementData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.StoryChatMessageData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.StoryChatRoomData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.StoryDetailData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.StoryEnterData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.StoryListData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.TtsSpeakerData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.TtsSpeakerDemoData
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

/**
 * 广场/多场景/自定义角色/故事相关接口
 */
interface SquareApiService {

    // ===== 多场景 =====
    @POST("content/multiScene/list")
    @Streaming
    suspend fun multiSceneList(@Body request: PlazaPopularityRequest): Response<BaseResponse<MultiSceneListData>>

    /**
     * Posts a MultiSceneCreateRequest and decodes MultiSceneCreateData, the same result type that
     * v5MultiSceneCreate returns.
     */
    @POST("content/multiScene/create")
    @Streaming
    suspend fun multiSceneCreate(@Body request: MultiSceneCreateRequest): Response<BaseResponse<MultiSceneCreateData>>

    /**
     * Takes no body or parameters; the permission data comes back wrapped in BaseResponse.
     */
    @POST("content/multiScene/createPermission")
    @Streaming
    suspend fun multiSceneCreatePermission(): Response<BaseResponse<MultiSceneCreatePermissionData>>

    /**
     * Body-less POST whose result is a single MultiSceneMyCustomData object, not a list.
     */
    @POST("content/multiScene/myCustom")
    @Streaming
    suspend fun multiSceneMyCustom(): Response<BaseResponse<MultiSceneMyCustomData>>

    /**
     * Sends a HaremExpandRequest, the same body type that customRoleUnlock uses; the outcome is a
     * Boolean inside BaseResponse.
     */
    @POST("content/multiScene/unlockCreate")
    @Streaming
    suspend fun multiSceneUnlockCreate(@Body request: HaremExpandRequest): Response<BaseResponse<Boolean>>

    /**
     * Sends a MultiSceneUnlockEnterRequest body; the result is a Boolean wrapped in BaseResponse.
     */
    @POST("content/multiScene/releaseEnterUnlock")
    @Streaming
    suspend fun multiSceneReleaseEnterUnlock(@Body request: MultiSceneUnlockEnterRequest): Response<BaseResponse<Boolean>>

    /**
     * This posts to unlockEnter with an UnlockBgPersonaRequest body, unlike multiSceneReleaseEnterUnlock.
     */
    @POST("content/multiScene/unlockEnter")
    @Streaming
    suspend fun multiSceneUnlockEnter(@Body request: UnlockBgPersonaRequest): Response<BaseResponse<Boolean>>

    // ===== V5 多场景 =====
    @POST("v5/multiScene/create")
    @Streaming
    suspend fun v5MultiSceneCreate(@Body request: V5MultiSceneCreateRequest): Response<BaseResponse<MultiSceneCreateData>>

    // ===== 自定义角色 =====
    @POST("content/customRole/createV5")
    @Streaming
    suspend fun customRoleCreateV5(@Body request: CustomRoleCreateV5Request): Response<BaseResponse<CustomRoleV5Data>>

    /**
     * Non-V5 create call; it decodes CustomRoleCreateData, whereas customRoleCreateV5 decodes
     * CustomRoleV5Data.
     */
    @POST("content/customRole/create")
    @Streaming
    suspend fun customRoleCreate(@Body request: CustomRoleCreateRequest): Response<BaseResponse<CustomRoleCreateData>>

    /**
     * The Kotlin name has no V5 suffix but the path is updateV5; the result reuses
     * CustomRoleCreateData.
     */
    @POST("content/customRole/updateV5")
    @Streaming
    suspend fun customRoleUpdate(@Body request: CustomRoleUpdateRequest): Response<BaseResponse<CustomRoleCreateData>>

    /**
     * roleId fills the {roleId} path segment, and Retrofit URL-encodes it by default; a
     * V5UnlockOperationRequest body is sent as well.
     */
    @POST("content/customRole/deleteV5/{roleId}")
    @Streaming
    suspend fun customRoleDelete(@Path("roleId") roleId: String, @Body request: V5UnlockOperationRequest): Response<BaseResponse<String>>

    @GET("content/customRole/detailV5/{roleId}")
    suspend fun customRoleDetail(@Path("roleId") roleId: String): Response<BaseResponse<CustomRoleDetailData>>

    /**
     * Body-less POST returning a list whose element type matches what customRoleCreate and
     * customRoleUpdate return.
     */
    @POST("content/customRole/list")
    @Streaming
    suspend fun customRoleList(): Response<BaseResponse<List<CustomRoleCreateData>>>

    /**
     * GET with no parameters; the answer is a Boolean inside BaseResponse.
     */
    @GET("content/customRole/isFirstCreateV5")
    suspend fun customRoleIsFirstCreateV5(): Response<BaseResponse<Boolean>>

    /**
     * Same shape as customRoleDelete: roleId in the path plus a V5UnlockOperationRequest body.
     */
    @POST("content/customRole/clearMemoryV5/{roleId}")
    @Streaming
    suspend fun customRoleClearMemory(@Path("roleId") roleId: String, @Body request: V5UnlockOperationRequest): Response<BaseResponse<String>>

    /**
     * Uses the HaremExpandRequest body type shared with multiSceneUnlockCreate.
     */
    @POST("content/customRole/unlock")
    @Streaming
    suspend fun customRoleUnlock(@Body request: HaremExpandRequest): Response<BaseResponse<Boolean>>

    /**
     * Body-less like multiSceneCreatePermission, but decodes CustomCreatePermissionData instead.
     */
    @POST("content/customRole/createPermission")
    @Streaming
    suspend fun customCreatePermission(): Response<BaseResponse<CustomCreatePermissionData>>

    // ===== 广场 =====
    @POST("content/plaza/popularity")
    @Streaming
    suspend fun plazaPopularity(@Body request: PlazaPopularityRequest): Response<BaseResponse<List<PlazaPopularityData>>>

    /**
     * No request body; it returns the same PlazaPopularityData elements as plazaPopularity.
     */
    @POST("content/plaza/guessYouLike")
    @Streaming
    suspend fun plazaGuessYouLike(): Response<BaseResponse<List<PlazaPopularityData>>>

    /**
     * Returns a flat list, whereas plazaTagOptionsTree fetches a single tree object by GET.
     */
    @POST("content/plaza/tagOptions")
    @Streaming
    suspend fun plazaTagOptions(@Body request: PlazaTagOptionsRequest): Response<BaseResponse<List<PlazaTagOptionsData>>>

    // ===== 故事 =====
    @POST("content/story/list")
    @Streaming
    suspend fun storyList(@Body request: StoryListRequest): Response<BaseResponse<List<StoryListData>>>

    /**
     * No request body; it returns one StoryAnnouncementData rather than a list.
     */
    @POST("content/story/announcement")
    @Streaming
    suspend fun storyAnnouncement(): Response<BaseResponse<StoryAnnouncementData>>

    /**
     * Shares the storyId-only StoryEnterRequest with storyEnter; only the path and the result type
     * differ.
     */
    @POST("content/story/detail")
    @Streaming
    suspend fun storyDetail(@Body request: StoryEnterRequest): Response<BaseResponse<StoryDetailData>>

    /**
     * Sends just the story id and decodes StoryEnterData.
     */
    @POST("content/story/enter")
    @Streaming
    suspend fun storyEnter(@Body request: StoryEnterRequest): Response<BaseResponse<StoryEnterData>>

    /**
     * Path starts with v5/ rather than content/ and takes a V5StorySelectRolesRequest body.
     */
    @POST("v5/content/story/selectRoles")
    @Streaming
    suspend fun v5StorySelectRoles(@Body request: V5StorySelectRolesRequest): Response<BaseResponse<Boolean>>

    /**
     * Non-v5 variant that takes a StorySelectRolesRequest body; both variants return a Boolean.
     */
    @POST("content/story/selectRoles")
    @Streaming
    suspend fun storySelectRoles(@Body request: StorySelectRolesRequest): Response<BaseResponse<Boolean>>

    // ===== 故事聊天 =====
    @POST("content/storyChat/room")
    @Streaming
    suspend fun storyChatRoom(@Body request: StoryChatRoomRequest): Response<BaseResponse<StoryChatRoomData>>

    @POST("content/storyChat/history")
    suspend fun storyChatHistory(@Body request: StoryChatHistoryRequest): Response<BaseResponse<List<StoryChatMessageData>>>

    /**
     * 每个被@的角色（targetRoleId 为空时房间里每个角色）各回一条
     */
    @POST("content/storyChat/send")
    suspend fun storyChatSend(@Body request: StoryChatSendRequest): Response<BaseResponse<List<StoryChatMessageData>>>

    /**
     * Returns plain strings; the request's targetRoleId may be null.
     */
    @POST("content/storyChat/inspireReplies")
    suspend fun storyChatInspireReplies(@Body request: StoryChatInspireRepliesRequest): Response<BaseResponse<List<String>>>

    /**
     * Posts a TtsSpeakerListRequest and decodes a list of TtsSpeakerData.
     */
    @POST("content/aiAdConfig/ttsSpeakers")
    suspend fun ttsSpeakers(@Body request: TtsSpeakerListRequest): Response<BaseResponse<List<TtsSpeakerData>>>

    /**
     * Posts a TtsSpeakerPlayDemoRequest and decodes a single TtsSpeakerDemoData.
     */
    @POST("content/aiAdConfig/ttsSpeaker/playDemo")
    suspend fun ttsSpeakerPlayDemo(@Body request: TtsSpeakerPlayDemoRequest): Response<BaseResponse<TtsSpeakerDemoData>>
    /**
     * tab is sent as a URL query parameter, which Retrofit encodes.
     */
    @GET("content/plaza/tagOptionsTree")
    suspend fun plazaTagOptionsTree(@Query("tab") tab: String): Response<BaseResponse<PlazaTagOptionsTreeData>>

    /** 用户点了某个父标签（统计） */
    @POST("content/plaza/tagReportClick")
    suspend fun tagReportClick(@Body request: TagReportClickRequest): Response<BaseResponse<Boolean>>
}
