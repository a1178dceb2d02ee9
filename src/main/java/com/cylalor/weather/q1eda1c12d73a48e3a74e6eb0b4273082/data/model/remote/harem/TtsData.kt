package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.harem

/** 语音合成结果：音频地址 */
data class TtsData(val fileUrl: String? = null)
