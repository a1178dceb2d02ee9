/*
 * Reward from a task step: coins granted and the updated done and needed counts.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.task

data class TaskRewardData(
    val rewardCoin: Int = 0,
    val doneCount: Int = 0,
    val needCount: Int = 0
)
