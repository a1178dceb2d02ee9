/*
 * Holds a single chatMode Int that defaults to 1 when absent.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat

data class ChatModeUnlockData(val chatMode: Int = 1)
