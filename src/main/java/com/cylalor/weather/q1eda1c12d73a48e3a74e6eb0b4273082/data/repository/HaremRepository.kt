/*
 * Groups the harem, time-limited dungeon, story and guess-wine calls behind one repository. Two
 * lazily created services are used: ContentApiService for the harem, dungeon, script and
 * guess-wine endpoints, and SquareApiService for the story detail, enter and role-selection
 * endpoints. Every method builds its request object from the arguments and runs the call inside
 * the inherited execute, so results and failures take whatever form execute gives them. No state
 * is kept besides the two service proxies.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseRepository
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.ContentApiService
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.GuessWineChatRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.GuessWineEntryRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.GuessWineGameRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.GuessWinePlayRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.GuessWinePunishRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.GuessWineStartRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.HaremBathRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.HaremColdPalaceRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.HaremSleepUnlockRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.IntimacyListRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.SquareApiService
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.StoryEnterRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.V5StorySelectRolesRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.config.RetrofitConfig

/**
 * 后宫：总览、冷宫、沐浴、枕边话、限时副本（剧情详情 / 选角 / 进入）与猜拳
 */
class HaremRepository : BaseRepository() {
    /**
     * Each proxy is created on first use, so a caller that only plays guess-wine never creates
     * squareService.
     */
    private val contentService by lazy { RetrofitConfig.createService(ContentApiService::class.java) }
    private val squareService by lazy { RetrofitConfig.createService(SquareApiService::class.java) }

    suspend fun haremOverview() = execute { contentService.haremOverview() }

    /**
     * gender is nullable and goes into IntimacyListRequest unchanged; RankingRepository and
     * SquareRepository send the same request shape.
     */
    suspend fun intimacyList(keyword: String, gender: Int?) = execute { contentService.intimacyList(IntimacyListRequest(keyword, gender)) }

    suspend fun haremColdPalace(aiId: String) = execute { contentService.haremColdPalace(HaremColdPalaceRequest(aiId)) }

    suspend fun haremBath(aiId: String) = execute { contentService.haremBath(HaremBathRequest(aiId)) }

    /**
     * The three ids are all Strings passed positionally, so swapping operationId, aiId or
     * resourceId still compiles but sends the wrong values.
     */
    suspend fun haremSleepUnlock(operationId: String, aiId: String, resourceId: String) =
        execute { contentService.haremSleepUnlock(HaremSleepUnlockRequest(operationId, aiId, resourceId)) }

    suspend fun haremDungeonConfig() = execute { contentService.haremDungeonConfig() }

    suspend fun haremDungeonStatus() = execute { contentService.haremDungeonStatus() }

    suspend fun aiScriptList() = execute { contentService.aiScriptList() }

    /**
     * Story calls go to squareService, not contentService; both detail and enter wrap the id in
     * the same StoryEnterRequest and differ only by endpoint.
     */
    suspend fun storyDetail(storyId: String) = execute { squareService.storyDetail(StoryEnterRequest(storyId)) }

    suspend fun storyEnter(storyId: String) = execute { squareService.storyEnter(StoryEnterRequest(storyId)) }

    /**
     * The caller builds the whole V5StorySelectRolesRequest; it is passed through unchanged.
     */
    suspend fun storySelectRoles(request: V5StorySelectRolesRequest) = execute { squareService.v5StorySelectRoles(request) }

    /**
     * Entry and start take the role's aiId; the later game calls below are keyed by a gameId
     * instead.
     */
    suspend fun guessWineEntry(aiId: String) = execute { contentService.guessWineEntry(GuessWineEntryRequest(aiId)) }

    suspend fun guessWineStart(aiId: String) = execute { contentService.guessWineStart(GuessWineStartRequest(aiId)) }

    suspend fun guessWinePlay(gameId: String, move: String) = execute { contentService.guessWinePlay(GuessWinePlayRequest(gameId, move)) }

    suspend fun guessWinePunish(gameId: String) = execute { contentService.guessWinePunish(GuessWinePunishRequest(gameId)) }

    /**
     * content is sent as given, alongside the gameId, in a GuessWineChatRequest.
     */
    suspend fun guessWineChat(gameId: String, content: String) = execute { contentService.guessWineChat(GuessWineChatRequest(gameId, content)) }

    /**
     * Abandon and finish send the identical GuessWineGameRequest and differ only in which endpoint
     * receives it.
     */
    suspend fun guessWineAbandon(gameId: String) = execute { contentService.guessWineAbandon(GuessWineGameRequest(gameId)) }

    suspend fun guessWineFinish(gameId: String) = execute { contentService.guessWineFinish(GuessWineGameRequest(gameId)) }
}
