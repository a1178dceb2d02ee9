package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.adventure

/**
 * 冒险：status 为 IDLE（未出发）/ RUNNING / FINISHED；小队要 aiLimit 位 AI 角色（aiRequired 时必选）与至多 friendLimit 位好友；
 * 各阶段到 endTime 后可领取奖励
 */
data class AdventureStatusData(
    val status: String? = null,
    val aiLimit: Int = 0,
    val aiRequired: Boolean = false,
    val friendLimit: Int = 0,
    val friendRequired: Boolean = false,
    val teamAiIds: List<Int> = emptyList(),
    val stages: List<AdventureStageData> = emptyList()
)

/** 一个阶段：WAITING（进行中）/ CLAIMABLE / CLAIMED，奖励为小队角色的亲密度 */
data class AdventureStageData(
    val id: Int = 0,
    val name: String? = null,
    val endTime: Long = 0,
    val status: String? = null,
    val rewardIntimacy: Int = 0
)
