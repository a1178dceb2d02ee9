/*
 * Body for storyChatSend: room id, message text and an optional target role id.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api

data class StoryChatSendRequest(
    val roomId: String,
    val content: String,
    val targetRoleId: Long?
)
