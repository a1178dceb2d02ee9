package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api

/** 发布动态：文字、图片地址（可无）与解锁所得 operationId / resourceId */
data class MomentPublishRequest(val content: String, val imageUrl: String?, val operationId: String, val resourceId: String)

/** 上传图片：文件名与 Base64 内容 */
data class UploadImageRequest(val fileName: String, val data: String)
