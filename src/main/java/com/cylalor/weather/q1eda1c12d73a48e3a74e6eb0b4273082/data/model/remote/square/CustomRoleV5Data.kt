package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square

/** 新建的自定义角色 */
data class CustomRoleV5Data(val id: String? = null)
