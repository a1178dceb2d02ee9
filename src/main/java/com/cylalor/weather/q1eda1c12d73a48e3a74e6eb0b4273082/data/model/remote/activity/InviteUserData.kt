package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.activity

/** 我邀请来的好友 */
data class InviteUserData(val userId: Long = 0, val nickname: String? = null, val avatar: String? = null)

/** 好友列表 */
data class InviteFriendsData(val friends: List<InviteUserData> = emptyList())
