package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.task

/**
 * 心动任务：type 为 AD（看广告）、VIDEO（看视频广告）或 REFERRAL_AD（邀请奖励广告）；doneCount/needCount 为进度
 */
data class TaskData(
    val taskId: Long = 0,
    val eventId: String? = null,
    val title: String? = null,
    val type: String? = null,
    val rewardCoin: Int = 0,
    val doneCount: Int = 0,
    val needCount: Int = 0
)
