/*
 * Unlock query result: unlocked is nullable and options lists the ways to unlock, defaulting to
 * empty.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.unlock

data class V5UnlockQueryData(val unlocked: Boolean? = null, val options: List<V5UnlockOptionData> = emptyList())

/** 一次解锁查询的结果，带上查询时的 operationId 与解锁点 */
data class V5UnlockQueryEvent(val operationId: String, val businessCode: String, val data: V5UnlockQueryData?)
