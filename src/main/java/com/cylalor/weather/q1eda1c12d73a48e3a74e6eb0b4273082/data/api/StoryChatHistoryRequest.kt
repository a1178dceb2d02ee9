/*
 * Request body for storyChatHistory: a room id plus a non-null Int limit.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api

data class StoryChatHistoryRequest(
    val roomId: String,
    val limit: Int
)
