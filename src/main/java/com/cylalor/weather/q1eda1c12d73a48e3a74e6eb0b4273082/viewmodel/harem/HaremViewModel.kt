/*
 * Backs the harem screens and the V5 unlock flow: each public method runs a repository call
 * through the base request helper and publishes the value into its own LiveData field. Unlocks,
 * expand and join go through ContentRepository; overview, dungeon, stories, bath, sleep and the
 * guess-wine game go through HaremRepository; photo templates go through SystemRepository. Two
 * methods build a fresh RoleRepository or ChatRepository per call. Dungeon status and config, role
 * selection and story entry use the private two-LiveData request, so their failures also reach a
 * dedicated error field as a message string.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.harem

import androidx.lifecycle.MutableLiveData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseViewModel
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.V5StoryRoleBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.V5StorySelectRolesRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.V5UnlockRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.AIDetailsData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.harem.GuessWineChatData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.harem.GuessWineEntryData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.harem.GuessWineFinishData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.harem.GuessWinePlayData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.harem.GuessWinePunishData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.harem.GuessWineStartData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.harem.HaremBathData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.harem.HaremDungeonConfigData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.harem.HaremDungeonStatusData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.harem.HaremExpandData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.harem.HaremSleepUnlockData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.harem.HaremSleepListData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.SingleChatData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.ChatRepository
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.RoleRepository
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.StoryDetailData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.StoryEnterData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.unlock.UnlockGrant
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.unlock.V5UnlockQueryEvent
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.ContentRepository
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.HaremRepository
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.SystemRepository
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.harem.PhotoTogetherTemplateData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage.AiScriptManager

/**
 * 后宫与 V5 解锁
 */
class HaremViewModel : BaseViewModel() {
    /**
     * All three are lazy, so each is built on its first call and then reused by every later call
     * on this view model.
     */
    private val contentRepository by lazy { ContentRepository() }
    private val haremRepository by lazy { HaremRepository() }
    private val systemRepository by lazy { SystemRepository() }

    val unlockQueryResult = MutableLiveData<V5UnlockQueryEvent>()
    val unlockCompleteResult = MutableLiveData<UnlockGrant>()
    val haremOverviewResult = MutableLiveData<HaremExpandData>()
    val haremExpandResult = MutableLiveData<HaremExpandData>()
    val haremJoinResult = MutableLiveData<Boolean>()
    /**
     * Typed nullable so that a null list from haremRepository.intimacyList can be posted;
     * observers must handle null.
     */
    val intimacyListResult = MutableLiveData<List<AIDetailsData>?>()
    val haremDungeonStatusResult = MutableLiveData<HaremDungeonStatusData?>()
    /**
     * The *Error fields receive only a message string, which the private request overload below
     * fills when the matching call throws.
     */
    val haremDungeonStatusError = MutableLiveData<String>()
    val haremDungeonConfigResult = MutableLiveData<HaremDungeonConfigData?>()
    val haremDungeonConfigError = MutableLiveData<String>()
    val storyDetailResult = MutableLiveData<StoryDetailData>()
    val storySelectRolesResult = MutableLiveData<Boolean>()
    val storySelectRolesError = MutableLiveData<String>()
    val storyEnterResult = MutableLiveData<StoryEnterData>()
    val storyEnterError = MutableLiveData<String>()
    val haremColdPalaceResult = MutableLiveData<String?>()
    val haremBathResult = MutableLiveData<HaremBathData>()
    val haremSleepUnlockResult = MutableLiveData<HaremSleepUnlockData>()
    val haremSleepListResult = MutableLiveData<List<HaremSleepListData>>()
    /**
     * Holds only Unit as a completion signal; the script data itself sits in AiScriptManager.
     */
    val aiScriptListResult = MutableLiveData<Unit>()
    val chatTtsResult = MutableLiveData<SingleChatData>()
    val guessWineEntryResult = MutableLiveData<GuessWineEntryData>()
    val guessWineStartResult = MutableLiveData<GuessWineStartData>()
    val guessWinePlayResult = MutableLiveData<GuessWinePlayData>()
    val guessWinePunishResult = MutableLiveData<GuessWinePunishData>()
    val guessWineChatResult = MutableLiveData<GuessWineChatData>()
    val guessWineAbandonResult = MutableLiveData<String?>()
    val guessWineFinishResult = MutableLiveData<GuessWineFinishData>()
    val photoTogetherTemplatesResult = MutableLiveData<List<PhotoTogetherTemplateData>>()

    /** 失败时除 errorState 或 apiException 外再投递到这一请求自己的 [error] */
    private fun <T> request(result: MutableLiveData<T>, error: MutableLiveData<String>, block: suspend () -> T) =
        request(result) {
            // Rethrowing keeps the failure visible to the outer base request; without the rethrow,
            // this catch branch would also need to return a T.
            try {
                block()
            } catch (e: Exception) {
                // An exception without a message falls back to its class's simple name, so a bare
                // IllegalStateException posts "IllegalStateException".
                error.value = e.message ?: e.javaClass.simpleName
                throw e
            }
        }

    /**
     * The event echoes operationId and businessCode next to the repository answer, so an observer
     * handling several unlock queries can tell which query a value answers. aiId may be null and
     * goes into the V5UnlockRequest unchanged.
     */
    fun unlockQuery(operationId: String, businessCode: String, aiId: Int?, resourceId: String) = request(unlockQueryResult) {
        V5UnlockQueryEvent(
            operationId, businessCode,
            contentRepository.v5UnlockQuery(V5UnlockRequest(operationId, businessCode, aiId, resourceId))
        )
    }

    /**
     * Takes a ready V5UnlockRequest, unlike unlockQuery, which builds its own request from
     * separate arguments.
     */
    fun unlockComplete(request: V5UnlockRequest) = request(unlockCompleteResult) { contentRepository.v5UnlockComplete(request) }

    fun haremOverview() = request(haremOverviewResult) { haremRepository.haremOverview() }

    /**
     * Expand and join go through ContentRepository, while the overview comes from HaremRepository.
     */
    fun haremExpand(operationId: String, resourceId: String) =
        request(haremExpandResult) { contentRepository.haremExpand(operationId, resourceId) }

    fun haremJoin(aiId: String, operationId: String, resourceId: String) =
        request(haremJoinResult) { contentRepository.haremJoin(aiId, operationId, resourceId) }

    fun intimacyList(keyword: String, gender: Int?) = request(intimacyListResult) { haremRepository.intimacyList(keyword, gender) }

    /**
     * Uses the two-LiveData overload, so on failure haremDungeonStatusError also gets the message,
     * besides whatever the base request does.
     */
    fun haremDungeonStatus() = request(haremDungeonStatusResult, haremDungeonStatusError) { haremRepository.haremDungeonStatus() }

    fun haremDungeonConfig() = request(haremDungeonConfigResult, haremDungeonConfigError) { haremRepository.haremDungeonConfig() }

    /** 剧本列表存入 [AiScriptManager] 供后宫互动页取用 */
    fun aiScriptList() = request(aiScriptListResult) { AiScriptManager.save(haremRepository.aiScriptList()) }

    fun storyDetail(storyId: String) = request(storyDetailResult) { haremRepository.storyDetail(storyId) }

    /**
     * Packs the five arguments, in this order, into one V5StorySelectRolesRequest; failures are
     * also posted to storySelectRolesError.
     */
    fun storySelectRoles(operationId: String, resourceId: String, storyId: Long, roleBindings: List<V5StoryRoleBinding>, scene: String) =
        request(storySelectRolesResult, storySelectRolesError) {
            haremRepository.storySelectRoles(V5StorySelectRolesRequest(operationId, resourceId, storyId, roleBindings, scene))
        }

    /**
     * Entry failures are mirrored to storyEnterError as a message string.
     */
    fun storyEnter(storyId: String) = request(storyEnterResult, storyEnterError) { haremRepository.storyEnter(storyId) }

    fun haremColdPalace(aiId: String) = request(haremColdPalaceResult) { haremRepository.haremColdPalace(aiId) }

    fun haremBath(aiId: String) = request(haremBathResult) { haremRepository.haremBath(aiId) }

    /**
     * This overload takes resourceId as a String. The Int overload below forwards to it with
     * aiIdInt turned into text, so 1024 becomes resourceId "1024".
     */
    fun haremSleepUnlock(operationId: String, aiId: String, resourceId: String) =
        request(haremSleepUnlockResult) { haremRepository.haremSleepUnlock(operationId, aiId, resourceId) }

    /** 哄睡：看完广告（或会员）直接解锁，资源即角色 */
    fun haremSleepUnlock(operationId: String, aiId: String, aiIdInt: Int) = haremSleepUnlock(operationId, aiId, aiIdInt.toString())

    /**
     * Builds a new RoleRepository on every call instead of using a lazy field, so nothing is
     * reused between calls.
     */
    fun haremSleepList() = request(haremSleepListResult) { RoleRepository().haremSleepList() }

    /**
     * Follows the same pattern with a new ChatRepository per call; all four arguments are passed
     * through unchanged.
     */
    fun chatTts(aiId: String, content: String, msgId: String, type: String) =
        request(chatTtsResult) { ChatRepository().chatTts(aiId, content, msgId, type) }

    /**
     * guessWineEntry and guessWineStart are keyed by aiId; every later guess-wine call is keyed by
     * gameId.
     */
    fun guessWineEntry(aiId: String) = request(guessWineEntryResult) { haremRepository.guessWineEntry(aiId) }

    fun guessWineStart(aiId: String) = request(guessWineStartResult) { haremRepository.guessWineStart(aiId) }

    /**
     * move is passed to the repository as given; its value is not checked here.
     */
    fun guessWinePlay(gameId: String, move: String) = request(guessWinePlayResult) { haremRepository.guessWinePlay(gameId, move) }

    fun guessWinePunish(gameId: String) = request(guessWinePunishResult) { haremRepository.guessWinePunish(gameId) }

    fun guessWineChat(gameId: String, content: String) = request(guessWineChatResult) { haremRepository.guessWineChat(gameId, content) }

    /**
     * Abandon posts a nullable String, while finish posts GuessWineFinishData.
     */
    fun guessWineAbandon(gameId: String) = request(guessWineAbandonResult) { haremRepository.guessWineAbandon(gameId) }

    fun guessWineFinish(gameId: String) = request(guessWineFinishResult) { haremRepository.guessWineFinish(gameId) }

    /**
     * templateType is passed unchanged to SystemRepository.
     */
    fun photoTogetherTemplates(templateType: String) =
        request(photoTogetherTemplatesResult) { systemRepository.photoTogetherTemplates(templateType) }
}
