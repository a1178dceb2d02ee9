/*
 * Exposes one call that runs adventureService.inviteFriends inside execute; adventureService is
 * not declared here.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseRepository

/** 邀请：我邀请来的好友 */
class SignRepository : BaseRepository() {
    suspend fun inviteFriends() = execute { adventureService.inviteFriends() }
}
