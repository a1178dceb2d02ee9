package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.harem

/** 合照模板：最多 maxRoles 位角色入镜 */
data class PhotoTogetherTemplateData(val id: Long = 0, val name: String? = null, val maxRoles: Int = 0)
