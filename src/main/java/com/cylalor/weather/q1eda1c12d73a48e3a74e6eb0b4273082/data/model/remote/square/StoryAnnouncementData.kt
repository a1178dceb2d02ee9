package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square

/** 剧情页跑马灯：文案与点击后的跳转类型 */
data class StoryAnnouncementData(val content: String? = null, val jumpType: String? = null)
