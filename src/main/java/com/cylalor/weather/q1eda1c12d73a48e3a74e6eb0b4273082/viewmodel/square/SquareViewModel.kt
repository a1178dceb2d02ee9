/*
 * Drives the square screen with its three tabs, plus role creation. Every public method forwards
 * its arguments to SquareRepository, ContentRepository or SystemRepository through the base
 * request helper and posts the answer to the matching Result field. No method reads another's
 * result, so any sequence, such as checking permission before unlocking or creating, is kept by
 * the caller. The harem check, join and expand calls mirror HomeViewModel. Custom role creation
 * combines a permission check, a groupId unlock, a first-creation flag, speaker lists and demos,
 * and the final create call.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.square

import androidx.lifecycle.MutableLiveData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseViewModel
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.AIDetailsData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.harem.HaremCheckJoinData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.harem.HaremExpandData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.CustomCreatePermissionData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.CustomRoleV5Data
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.MultiSceneCreatePermissionData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.MultiSceneListData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.MultiSceneMyCustomData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.PlazaPopularityData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.PlazaTagOptionsTreeData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.StoryAnnouncementData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.StoryListData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.TtsSpeakerData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.TtsSpeakerDemoData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.system.BannerConfigData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.ContentRepository
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.SquareRepository
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.SystemRepository

/**
 * 广场：人气 / 多人场景 / 剧情三页的标签与列表、横幅与跑马灯、自建场景、选角列表、加入后宫、自创角色解锁与创建（声音与试听）
 */
class SquareViewModel : BaseViewModel() {
    /**
     * Lazy, so only the repositories a screen actually calls get built.
     */
    private val squareRepository by lazy { SquareRepository() }
    private val contentRepository by lazy { ContentRepository() }
    private val systemRepository by lazy { SystemRepository() }

    /**
     * Fields follow the order of the methods below. Each holds only the value posted last, so a
     * new page or tab replaces the previous value instead of adding to it.
     */
    val plazaTagOptionsTreeResult = MutableLiveData<PlazaTagOptionsTreeData>()
    val tagReportClickResult = MutableLiveData<Boolean>()
    val plazaPopularityResult = MutableLiveData<List<PlazaPopularityData>>()
    val multiSceneListResult = MutableLiveData<MultiSceneListData>()
    val storyListResult = MutableLiveData<List<StoryListData>>()
    val bannerListResult = MutableLiveData<List<BannerConfigData>>()
    val storyAnnouncementResult = MutableLiveData<StoryAnnouncementData>()
    val multiSceneCreatePermissionResult = MutableLiveData<MultiSceneCreatePermissionData>()
    val multiSceneMyCustomResult = MutableLiveData<MultiSceneMyCustomData>()
    val intimacyListResult = MutableLiveData<List<AIDetailsData>>()
    val contentAiAdClickStatAddResult = MutableLiveData<Boolean>()
    val haremCheckJoinResult = MutableLiveData<HaremCheckJoinData>()
    val haremJoinResult = MutableLiveData<Boolean>()
    val haremExpandResult = MutableLiveData<HaremExpandData>()
    val customCreatePermissionResult = MutableLiveData<CustomCreatePermissionData>()
    val customRoleUnlockResult = MutableLiveData<Boolean>()
    val customRoleIsFirstCreateV5Result = MutableLiveData<Boolean>()
    val ttsSpeakersResult = MutableLiveData<List<TtsSpeakerData>>()
    val ttsSpeakerPlayDemoResult = MutableLiveData<TtsSpeakerDemoData>()
    val customRoleCreateV5Result = MutableLiveData<CustomRoleV5Data>()

    /**
     * tab is passed as a raw string, and the same tree field serves every tab, so the observer
     * sees whichever tab was posted last.
     */
    fun plazaTagOptionsTree(tab: String) = request(plazaTagOptionsTreeResult) { squareRepository.plazaTagOptionsTree(tab) }

    /**
     * Reports a click by parentId and posts the repository's Boolean.
     */
    fun tagReportClick(parentId: String) = request(tagReportClickResult) { squareRepository.tagReportClick(parentId) }

    /**
     * tagIds is nullable and is passed as is, together with page and size; what null means for
     * filtering is decided by the repository.
     */
    fun plazaPopularity(tagIds: List<Int>?, page: Int, size: Int) =
        request(plazaPopularityResult) { squareRepository.plazaPopularity(tagIds, page, size) }

    /**
     * Takes the same arguments as plazaPopularity, but the answer is a single MultiSceneListData
     * instead of a list.
     */
    fun multiSceneList(tagIds: List<Int>?, page: Int, size: Int) =
        request(multiSceneListResult) { squareRepository.multiSceneList(tagIds, page, size) }

    /**
     * The story list takes only tagIds, with no page or size.
     */
    fun storyList(tagIds: List<Int>?) = request(storyListResult) { squareRepository.storyList(tagIds) }

    /**
     * position is passed to SystemRepository.bannerList unchanged.
     */
    fun bannerList(position: String) = request(bannerListResult) { systemRepository.bannerList(position) }

    fun storyAnnouncement() = request(storyAnnouncementResult) { squareRepository.storyAnnouncement() }

    fun multiSceneCreatePermission() = request(multiSceneCreatePermissionResult) { squareRepository.multiSceneCreatePermission() }

    fun multiSceneMyCustom() = request(multiSceneMyCustomResult) { squareRepository.multiSceneMyCustom() }

    /**
     * Unlike CreateViewModel, this posts the repository list without copying it.
     */
    fun intimacyList(keyword: String, gender: Int?) = request(intimacyListResult) { squareRepository.intimacyList(keyword, gender) }

    fun contentAiAdClickStatAdd(aiAdConfigId: String, source: String) =
        request(contentAiAdClickStatAddResult) { contentRepository.contentAiAdClickStatAdd(aiAdConfigId, source) }

    /**
     * Check, join and expand here make the same ContentRepository calls as HomeViewModel, each
     * into its own field.
     */
    fun haremCheckJoin(aiId: String) = request(haremCheckJoinResult) { contentRepository.haremCheckJoin(aiId) }

    fun haremJoin(aiId: String, operationId: String, resourceId: String) =
        request(haremJoinResult) { contentRepository.haremJoin(aiId, operationId, resourceId) }

    fun haremExpand(operationId: String, resourceId: String) =
        request(haremExpandResult) { contentRepository.haremExpand(operationId, resourceId) }

    fun customCreatePermission() = request(customCreatePermissionResult) { squareRepository.customCreatePermission() }

    /**
     * Unlock takes only groupId and posts the repository's Boolean into customRoleUnlockResult.
     */
    fun customRoleUnlock(groupId: String) = request(customRoleUnlockResult) { squareRepository.customRoleUnlock(groupId) }

    fun customRoleIsFirstCreateV5() = request(customRoleIsFirstCreateV5Result) { squareRepository.customRoleIsFirstCreateV5() }

    /**
     * Speakers are listed per gender Int, and a speaker's demo is fetched by speakerId in a
     * separate call.
     */
    fun ttsSpeakers(gender: Int) = request(ttsSpeakersResult) { squareRepository.ttsSpeakers(gender) }

    fun ttsSpeakerPlayDemo(speakerId: String) = request(ttsSpeakerPlayDemoResult) { squareRepository.ttsSpeakerPlayDemo(speakerId) }

    /**
     * speakerId is passed along with name, gender and introduction exactly as received.
     */
    fun customRoleCreateV5(aiName: String, gender: Int, introduction: String, speakerId: String) =
        request(customRoleCreateV5Result) { squareRepository.customRoleCreateV5(aiName, gender, introduction, speakerId) }
}
