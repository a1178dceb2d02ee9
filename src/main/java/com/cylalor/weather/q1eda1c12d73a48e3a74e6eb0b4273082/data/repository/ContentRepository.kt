package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseRepository
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.ContentApiService
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.GuideHobbyTagsByGenderRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.GuideSubmitV5Request
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.config.RetrofitConfig
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.AiIntimacyConfigData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.role.GuideHobbyTagV5Data
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.role.GuidePreferenceV5Data
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.unlock.UnlockConfigData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.PageRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.SearchQueryRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.SearchSuggestRequest

class ContentRepository : BaseRepository() {

    private val apiService by lazy {
        RetrofitConfig.createService(ContentApiService::class.java)
    }

    suspend fun unlockConfigGetAll(): List<UnlockConfigData> = execute { apiService.unlockConfigGetAll() }

    suspend fun getAiIntimacy(): List<AiIntimacyConfigData> = execute { apiService.getAiIntimacy() }

    suspend fun greetingTrigger(): Boolean = execute { apiService.greetingTrigger() }

    suspend fun guideHobbyTagsByGender(gender: Int): List<GuideHobbyTagV5Data> =
        execute { apiService.guideHobbyTagsByGender(GuideHobbyTagsByGenderRequest(gender)) }

    suspend fun guideSubmitV5(
        gender: Int,
        tagIds: List<Long>?,
        character: String,
        hobby: String,
        type: Int
    ): GuidePreferenceV5Data = execute {
        apiService.guideSubmitV5(GuideSubmitV5Request(gender, tagIds, character, hobby, type))
    }

    suspend fun memberOrderPage(pageNum: Int, pageSize: Int) = execute { apiService.memberOrderPage(PageRequest(pageNum, pageSize)) }

    suspend fun searchSuggest(keyword: String, category: String) = execute { apiService.searchSuggest(SearchSuggestRequest(keyword, category)) }

    suspend fun searchQuery(keyword: String, category: String) = execute { apiService.searchQuery(SearchQueryRequest(keyword, category)) }
}
