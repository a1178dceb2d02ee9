package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.user

/** 我创建的角色 */
data class MyRoleListData(val id: Long? = null, val aiName: String? = null, val avatar: String? = null)
