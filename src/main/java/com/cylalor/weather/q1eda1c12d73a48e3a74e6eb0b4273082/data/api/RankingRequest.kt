package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api

/** 某角色的亲密度排行（按用户性别） */
data class RankingRequest(val aiAdConfigId: String, val gender: Int)
