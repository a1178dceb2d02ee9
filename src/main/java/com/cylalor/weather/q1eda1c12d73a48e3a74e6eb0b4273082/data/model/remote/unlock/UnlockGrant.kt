package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.unlock

/**
 * 解锁凭证：operationId 为本次解锁操作，resourceId 为被解锁的资源
 */
data class UnlockGrant(val operationId: String, val resourceId: String)
