/*
 * Pairs an Int contrastId and a dress URL with resourceId and v5OperationId.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api

data class V5DressChangeSaveRequest(
    val contrastId: Int,
    val dressUrl: String,
    val resourceId: String,
    val v5OperationId: String
)
