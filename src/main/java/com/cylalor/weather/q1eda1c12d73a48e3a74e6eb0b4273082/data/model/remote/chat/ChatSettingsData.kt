/*
 * Every setting is nullable, including backgroundMusicEnabled, so null stays distinct from false.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat

data class ChatSettingsData(
    val backgroundMusicUrl: String? = null,
    val backgroundMusicEnabled: Boolean? = null,
    val aiBubble: String? = null,
    val userBubble: String? = null,
    val personaDescription: String? = null,
    val personaPreference: String? = null
)
