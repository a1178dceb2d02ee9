/*
 * Like ClassroomVideoData, but it carries videoUrl in place of the cover and view-count fields.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.activity

data class ClassroomVideoDetailData(
    val id: Long = 0,
    val title: String? = null,
    val description: String? = null,
    val videoUrl: String? = null,
    val orientation: Int? = null
)
