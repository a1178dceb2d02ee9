package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.ranking

/** 某角色的亲密度排行：我的名次（"0" 或空为未上榜）、我的亲密度与榜单 */
data class IntimacyRankingData(
    val myRankNo: String? = null,
    val myIntimacyValue: String? = null,
    val topList: List<RankingData> = emptyList()
)

/** 榜单一行：名次、用户昵称与亲密度 */
data class RankingData(val rankNo: Int = 0, val userNickname: String? = null, val intimacyValue: Int = 0)
