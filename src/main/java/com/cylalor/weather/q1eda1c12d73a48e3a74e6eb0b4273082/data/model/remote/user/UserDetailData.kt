package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.user

/** 排行榜里的用户：榜单昵称与用户 id */
data class UserDetailData(val userId: Long = 0, val userNickname: String? = null)
