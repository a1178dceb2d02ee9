/*
 * Square, custom-role, voice, tag, popularity, multi-scene and story calls. Almost every method
 * goes through a lazily created SquareApiService; only intimacyList uses the second, lazily
 * created ContentApiService. Each method builds its request object from the arguments, or passes
 * them straight through, and runs the call inside the inherited execute. The only state is the two
 * service proxies.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseRepository
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.HaremExpandRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.ContentApiService
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.CustomRoleCreateV5Request
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.IntimacyListRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.PlazaPopularityRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.SquareApiService
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.StoryEnterRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.StoryListRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.TagReportClickRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.TtsSpeakerListRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.TtsSpeakerPlayDemoRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.V5MultiSceneCreateRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.V5StorySelectRolesRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.config.RetrofitConfig
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.CustomCreatePermissionData

class SquareRepository : BaseRepository() {

    /**
     * Created on the first call of any method except intimacyList.
     */
    private val apiService by lazy {
        RetrofitConfig.createService(SquareApiService::class.java)
    }

    suspend fun customCreatePermission(): CustomCreatePermissionData = execute { apiService.customCreatePermission() }

    /**
     * The groupId is wrapped in HaremExpandRequest, the same request type the harem expansion
     * uses.
     */
    suspend fun customRoleUnlock(groupId: String): Boolean = execute { apiService.customRoleUnlock(HaremExpandRequest(groupId)) }

    suspend fun customRoleIsFirstCreateV5(): Boolean = execute { apiService.customRoleIsFirstCreateV5() }

    /**
     * Gender selects the speaker list; the demo call below needs one of the returned speaker ids.
     */
    suspend fun ttsSpeakers(gender: Int) = execute { apiService.ttsSpeakers(TtsSpeakerListRequest(gender)) }

    suspend fun ttsSpeakerPlayDemo(speakerId: String) = execute { apiService.ttsSpeakerPlayDemo(TtsSpeakerPlayDemoRequest(speakerId)) }

    /**
     * Name, introduction and speakerId are all Strings placed positionally, so their order must
     * match CustomRoleCreateV5Request.
     */
    suspend fun customRoleCreateV5(aiName: String, gender: Int, introduction: String, speakerId: String) =
        execute { apiService.customRoleCreateV5(CustomRoleCreateV5Request(aiName, gender, introduction, speakerId)) }

    /**
     * Declared mid-class and used only by intimacyList, so it is created only if that method runs.
     */
    private val contentService by lazy { RetrofitConfig.createService(ContentApiService::class.java) }

    /**
     * The tab string is passed directly, with no request wrapper.
     */
    suspend fun plazaTagOptionsTree(tab: String) = execute { apiService.plazaTagOptionsTree(tab) }

    suspend fun tagReportClick(parentId: String) = execute { apiService.tagReportClick(TagReportClickRequest(parentId)) }

    /**
     * Popularity and multi-scene lists send the same PlazaPopularityRequest; a null tagIds is
     * forwarded as is.
     */
    suspend fun plazaPopularity(tagIds: List<Int>?, page: Int, size: Int) =
        execute { apiService.plazaPopularity(PlazaPopularityRequest(tagIds, page, size)) }

    suspend fun multiSceneList(tagIds: List<Int>?, page: Int, size: Int) =
        execute { apiService.multiSceneList(PlazaPopularityRequest(tagIds, page, size)) }

    suspend fun storyList(tagIds: List<Int>?) = execute { apiService.storyList(StoryListRequest(tagIds)) }

    suspend fun storyAnnouncement() = execute { apiService.storyAnnouncement() }

    suspend fun multiSceneCreatePermission() = execute { apiService.multiSceneCreatePermission() }

    suspend fun multiSceneMyCustom() = execute { apiService.multiSceneMyCustom() }

    /**
     * Despite its name the call goes to the v5MultiSceneCreate endpoint; characterIds is forwarded
     * as given.
     */
    suspend fun multiSceneCreate(description: String, characterIds: List<Int>, operationId: String, resourceId: String) =
        execute { apiService.v5MultiSceneCreate(V5MultiSceneCreateRequest(description, characterIds, operationId, resourceId)) }

    suspend fun intimacyList(keyword: String, gender: Int?) = execute { contentService.intimacyList(IntimacyListRequest(keyword, gender)) }

    /**
     * Story detail, enter and role selection mirror the same calls in HaremRepository and hit the
     * same SquareApiService endpoints.
     */
    suspend fun storyDetail(storyId: String) = execute { apiService.storyDetail(StoryEnterRequest(storyId)) }

    suspend fun storyEnter(storyId: String) = execute { apiService.storyEnter(StoryEnterRequest(storyId)) }

    suspend fun storySelectRoles(request: V5StorySelectRolesRequest) = execute { apiService.v5StorySelectRoles(request) }
}
