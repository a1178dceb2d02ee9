/*
 * Collects ranking, celebrity hall, ad-unlock reporting, intimacy, message paging and user-info
 * calls into one repository. Content endpoints go through a lazily created ContentApiService and
 * the two user-info calls through a lazily created UserApiService. Each method only builds a
 * request object from its arguments and runs the call inside the inherited execute.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseRepository
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.CelebrityHallRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.ContentApiService
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.IntimacyListRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.PageRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.RankingRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.UnlockDetailAddRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.UserApiService
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.UserInfoUpdateRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.config.RetrofitConfig

/**
 * 排行、名人堂、消息与聊天记录
 */
class RankingRepository : BaseRepository() {
    private val contentService by lazy { RetrofitConfig.createService(ContentApiService::class.java) }
    private val userService by lazy { RetrofitConfig.createService(UserApiService::class.java) }

    /**
     * gender is a non-null Int here, while intimacyList below accepts null.
     */
    suspend fun ranking(aiId: String, gender: Int) = execute { contentService.ranking(RankingRequest(aiId, gender)) }

    /**
     * Four values go positionally into CelebrityHallRequest; pageNum and pageSize share the type
     * Int, so swapping them still compiles.
     */
    suspend fun celebrityHall(pageNum: Int, pageSize: Int, gender: Int, keyword: String) =
        execute { contentService.celebrityHall(CelebrityHallRequest(pageNum, pageSize, gender, keyword)) }

    /**
     * All four arguments are Strings passed positionally, so their order must match
     * UnlockDetailAddRequest's constructor.
     */
    suspend fun contentAiAdUnlockDetailAdd(id: String, unlockType: String, adGroupId: String, source: String) =
        execute { contentService.contentAiAdUnlockDetailAdd(UnlockDetailAddRequest(id, unlockType, adGroupId, source)) }

    suspend fun intimacyList(keyword: String, gender: Int?) = execute { contentService.intimacyList(IntimacyListRequest(keyword, gender)) }

    /**
     * lastMessagePage and messageList build the same PageRequest and differ only by endpoint.
     */
    suspend fun lastMessagePage(pageNum: Int, pageSize: Int) = execute { contentService.lastMessagePage(PageRequest(pageNum, pageSize)) }

    suspend fun messageList(pageNum: Int, pageSize: Int) = execute { contentService.messageList(PageRequest(pageNum, pageSize)) }

    suspend fun userInfoDetail() = execute { userService.userInfoDetail() }

    /**
     * A null nickname is passed into UserInfoUpdateRequest as is.
     */
    suspend fun userInfoUpdate(nickname: String?) = execute { userService.userInfoUpdate(UserInfoUpdateRequest(nickname)) }
}
