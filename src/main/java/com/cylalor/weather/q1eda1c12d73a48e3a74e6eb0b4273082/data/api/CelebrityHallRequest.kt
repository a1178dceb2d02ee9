package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api

/** 名人堂分页（按性别，keyword 过滤） */
data class CelebrityHallRequest(val pageNum: Int, val pageSize: Int, val gender: Int, val keyword: String)
