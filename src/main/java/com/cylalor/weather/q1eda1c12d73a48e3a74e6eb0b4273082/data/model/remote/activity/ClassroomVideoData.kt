package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.activity

/**
 * 课堂视频列表项：orientation 1 竖屏，2 横屏
 */
data class ClassroomVideoData(
    val id: Long = 0,
    val title: String? = null,
    val description: String? = null,
    val coverUrl: String? = null,
    val viewCountShow: Int = 0,
    val orientation: Int? = null
)
