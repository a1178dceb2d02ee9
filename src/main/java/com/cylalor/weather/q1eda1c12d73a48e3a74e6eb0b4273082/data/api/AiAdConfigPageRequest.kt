package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api

/** 角色分页（按性别与类型：""为全部，"featured"为精选） */
data class AiAdConfigPageRequest(val pageNum: Int, val pageSize: Int, val gender: Int, val type: String)
