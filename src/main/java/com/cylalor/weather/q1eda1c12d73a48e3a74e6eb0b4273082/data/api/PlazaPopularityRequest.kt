package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api

/** 人气榜与多人场景的分页请求；tagIds 为空不按标签筛选 */
data class PlazaPopularityRequest(val tagIds: List<Int>?, val page: Int, val size: Int)
