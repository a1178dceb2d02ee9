package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api

/**
 * 广告任务完成上报：eventId 为任务事件，transId 为本次广告的唯一 id
 */
data class TaskAdCompletionRequest(val eventId: String? = null, val transId: String? = null)
