package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square

/** 声音试听的音频地址 */
data class TtsSpeakerDemoData(val audioUrl: String? = null)
