/*
 * Offers one call that runs adventureService.singleUnlockedRoles inside execute; adventureService
 * is not declared in this class.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseRepository

/** 消息：已解锁单聊的角色 */
class MessageRepository : BaseRepository() {
    suspend fun singleUnlockedRoles() = execute { adventureService.singleUnlockedRoles() }
}
