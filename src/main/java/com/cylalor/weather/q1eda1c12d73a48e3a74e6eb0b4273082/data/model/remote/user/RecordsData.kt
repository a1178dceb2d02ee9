package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.user

/** 角色卡片 / 轮播图：bigImage 为大图 */
data class RecordsData(val id: Int? = null, val bigImage: String? = null)
