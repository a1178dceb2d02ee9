/*
 * Body for storyChatInspireReplies, where targetRoleId is a nullable Long.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api

data class StoryChatInspireRepliesRequest(
    val roomId: String,
    val targetRoleId: Long?
)
