package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.harem

/** 合成好的照片地址 */
data class PhotoTogetherGenerateData(val imageUrl: String? = null)
