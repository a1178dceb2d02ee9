/*
 * Chat for multi-role rooms through a lazily created SquareApiService: loading a room, reading its
 * history, sending a message and fetching suggested replies. Every call is keyed by roomId and
 * runs inside the inherited execute.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseRepository
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.SquareApiService
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.StoryChatHistoryRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.StoryChatInspireRepliesRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.StoryChatRoomRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.StoryChatSendRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.config.RetrofitConfig

/**
 * 多角色房间（场景、双人、群聊、剧情）的聊天
 */
class StoryChatRepository : BaseRepository() {

    private val apiService by lazy {
        RetrofitConfig.createService(SquareApiService::class.java)
    }

    suspend fun storyChatRoom(roomId: String) = execute { apiService.storyChatRoom(StoryChatRoomRequest(roomId)) }

    /**
     * limit goes into StoryChatHistoryRequest unchanged, with no local bounds check.
     */
    suspend fun storyChatHistory(roomId: String, limit: Int) =
        execute { apiService.storyChatHistory(StoryChatHistoryRequest(roomId, limit)) }

    /**
     * targetRoleId is nullable and passed as is; the inspire call below takes the same optional
     * target.
     */
    suspend fun storyChatSend(roomId: String, content: String, targetRoleId: Long?) =
        execute { apiService.storyChatSend(StoryChatSendRequest(roomId, content, targetRoleId)) }

    suspend fun storyChatInspireReplies(roomId: String, targetRoleId: Long?) =
        execute { apiService.storyChatInspireReplies(StoryChatInspireRepliesRequest(roomId, targetRoleId)) }
}
