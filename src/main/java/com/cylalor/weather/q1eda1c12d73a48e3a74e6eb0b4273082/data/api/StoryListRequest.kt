/*
 * Body for storyList; tagIds defaults to null when the caller omits it.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api

data class StoryListRequest(
    val tagIds: List<Int>? = null
)
