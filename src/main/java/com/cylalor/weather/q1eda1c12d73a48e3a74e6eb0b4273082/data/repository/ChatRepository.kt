package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseRepository
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.AiIntimacyAddRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.CharacterDetailRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.ChatApiService
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.config.RetrofitConfig

class ChatRepository : BaseRepository() {

    private val chatService by lazy { RetrofitConfig.createService(ChatApiService::class.java) }

    suspend fun getAiAdConfig(id: String) = execute { chatService.getAiAdConfig(CharacterDetailRequest(id)) }

    suspend fun aiIntimacyAdd(id: String, source: String) = execute { chatService.aiIntimacyAdd(AiIntimacyAddRequest(id, source)) }
}
