package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.activity

/**
 * 新手任务：type 1 为看广告任务；taskStatus "0" 进行中，"1" 已完成
 */
data class NewTaskData(
    val type: Int = 0,
    val title: String? = null,
    val rewardCoin: Int = 0,
    val taskStatus: String = "0",
    val progress: Int = 0,
    val target: Int = 0
)
